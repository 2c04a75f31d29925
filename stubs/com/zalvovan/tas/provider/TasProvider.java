// Stand-in for the TAS app's content provider (authority com.zalvovan.tas.provider), not the real one:
// insert answers content://com.zalvovan.tas.provider/info/<port> of its own loopback server,
// which answers GET /sdk with a jar holding com.zalvovan.tas.expansion.TasExpansion.
package com.zalvovan.tas.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalvovan.tas.expansion.TasExpansion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class TasProvider extends ContentProvider {
	private static final String EXPANSION_CLASS = "com/zalvovan/tas/expansion/TasExpansion.class";

	private HttpServer server;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		try {
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/sdk", this::sendSdk);
				server.start();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return Uri.parse("content://com.zalvovan.tas.provider/info/" + server.getAddress().getPort());
	}

	private void sendSdk(HttpExchange exchange) throws IOException {
		byte[] jar = expansionJar();
		exchange.sendResponseHeaders(200, jar.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(jar);
		}
	}

	private static byte[] expansionJar() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = TasExpansion.class.getClassLoader().getResourceAsStream(EXPANSION_CLASS);
				JarOutputStream jar = new JarOutputStream(bytes)) {
			jar.putNextEntry(new JarEntry(EXPANSION_CLASS));
			in.transferTo(jar);
			jar.closeEntry();
		}
		return bytes.toByteArray();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
