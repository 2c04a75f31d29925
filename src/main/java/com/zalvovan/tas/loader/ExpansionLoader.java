/*
 * Sets up one process-wide loader that asks a content provider for a local port, downloads a jar
 * over HTTP from localhost on that port, loads it with a DexClassLoader and reflectively calls the
 * static initialize of a class inside it. The two send methods work only once initialize has
 * looked up their Method fields; before that they catch the resulting exception and only log it.
 * The initStarted flag lets one caller in at a time and is reset on each failure, so a later call
 * can retry.
 */
package com.zalvovan.tas.loader;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.tas.OnMessageListener;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExpansionLoader {
	private static final Uri infoUri = Uri.parse("content://com.zalvovan.tas.provider/info");
	/**
	 * Static and overwritten by each attempt; the download task reads it when it runs, and it
	 * stays -1 until a port is parsed.
	 */
	private static Integer serverPort = -1;

	/**
	 * Stays true after a success, so a second initialize returns false.
	 */
	private AtomicBoolean initStarted = new AtomicBoolean(false);
	/**
	 * Runs the download on another thread so the caller can bound its wait with get.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private DexClassLoader expansionLoader = null;

	private Method sendMessageMethod = null;
	private Method sendAsyncMessageMethod = null;

	private ExpansionLoader() {
	}

	/**
	 * The holder class is initialised on the first call, which creates the instance lazily, and
	 * the JVM makes that thread-safe.
	 */
	public static ExpansionLoader getInstance() {
		return SingletonHolder.instance;
	}

	private static class SingletonHolder {
		static ExpansionLoader instance = new ExpansionLoader();
	}

	public String getVersion() {
		return "v1.2.0";
	}

	/**
	 * Returns true only when the loaded initialize returns true; a Context that is neither an
	 * Activity nor an Application, such as a Service, is rejected.
	 */
	public boolean initialize(final Context context, final OnMessageListener listener) {
		if (!initStarted.compareAndSet(false, true)) {
			Log.i("TAS-SDK", "SDK has already proceed init process");
			return false;
		}

		if (context == null || (!(context instanceof Activity) && !(context instanceof Application))) {
			Log.i("TAS-SDK", "SDK initialized fail - Context is not valid");
			initStarted.set(false);
			return false;
		}

		if (listener == null) {
			Log.i("TAS-SDK", "SDK initialized fail - OnMessageListener is not valid");
			initStarted.set(false);
			return false;
		}

		ContentResolver cr = context.getContentResolver();
		// Only checks that the provider exists; the client is released at once.
		ContentProviderClient cpc = cr.acquireContentProviderClient(infoUri);
		if (cpc == null) {
			Log.i("TAS-SDK", "SDK initialized fail - Not Supported Environment");
			initStarted.set(false);
			return false;
		}
		cpc.release();

		// The provider answers with the local server port as the last path segment
		Uri uri = cr.insert(infoUri, new ContentValues());
		// For a returned uri ending in /8080 this gives "8080"; a null segment also makes parseInt
		// throw NumberFormatException and takes the same failure path.
		String server = uri.getLastPathSegment();
		try {
			serverPort = Integer.parseInt(server);
		} catch (NumberFormatException e) {
			Log.i("TAS-SDK", "SDK initialized fail - Required Information is not valid");
			initStarted.set(false);
			return false;
		}

		final File tasDir = new File(context.getFilesDir(), "tas");
		if (tasDir.exists() || tasDir.mkdir()) {
			final File expansionFile = new File(tasDir, "expansion.jar");

			// An earlier run leaves this file read-only, which FileOutputStream could not open for
			// writing, so it is removed first.
			if (expansionFile.exists()) {
				expansionFile.delete();
			}

			Future<String> downloadTask = executor.submit(new Callable<String>() {
				@Override
				public String call() throws IOException {
					String url = String.format("http://localhost:%d/sdk", serverPort);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("GET");
					String ret = null;
					// Any other status returns null, which the empty check below treats as
					// failure.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = null;
						FileOutputStream fos = null;
						try {
							is = conn.getInputStream();
							fos = new FileOutputStream(expansionFile);

							byte[] buffer = new byte[4096];
							int len;
							while ((len = is.read(buffer)) > -1) {
								fos.write(buffer, 0, len);
							}
						} finally {
							if (is != null) {
								is.close();
							}
							if (fos != null) {
								fos.close();
							}
						}
						ret = expansionFile.getAbsolutePath();
					}
					return ret;
				}
			});

			boolean ret = false;
			try {
				// A timeout or a download IOException surfaces as an exception here and is handled
				// by the catch below as a failed init.
				String expansionPath = downloadTask.get(5, TimeUnit.SECONDS);
				if (!TextUtils.isEmpty(expansionPath)) {
					// Android 14 refuses to load code from a writable file
					expansionFile.setReadOnly();
					// getCodeCacheDir exists from API 21; older releases use the cache dir for
					// optimised output.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						expansionLoader = new DexClassLoader(expansionPath, context.getCodeCacheDir().getAbsolutePath(), null, context.getClassLoader());
					} else {
						expansionLoader = new DexClassLoader(expansionPath, context.getCacheDir().getAbsolutePath(), null, context.getClassLoader());
					}

					Class<?> sdkClazz = expansionLoader.loadClass("com.zalvovan.tas.expansion.TasExpansion");

					// setSdkVersion is optional and skipped if absent; other reflection errors
					// reach the outer catch.
					try {
						Method setSdkVersion = sdkClazz.getDeclaredMethod("setSdkVersion", String.class);
						setSdkVersion.invoke(null, "v1.2.0");
					} catch (NoSuchMethodException ignore) {
					}

					Method init = sdkClazz.getDeclaredMethod("initialize", Context.class, Object.class);
					// A null result fails unboxing with an exception, which counts as failure.
					ret = (Boolean) init.invoke(null, context, listener);

					// These lookups run whether initialize returned true or false.
					sendMessageMethod = sdkClazz.getDeclaredMethod("sendMessage", int.class, String.class);
					sendAsyncMessageMethod = sdkClazz.getDeclaredMethod("sendAsyncMessage", String.class);
				}
			} catch (Exception ex) {
				Log.e("TAS-SDK", "Exception occurred while initializing : " + ex.toString());
			}

			if (ret) {
				Log.i("TAS-SDK", "SDK initialized success");
				return true;
			} else {
				Log.i("TAS-SDK", "SDK initialized fail");
			}
		} else {
			Log.i("TAS-SDK", "SDK initialized fail - Failed to create dir on internal storage");
			initStarted.set(false);
			return false;
		}

		// Reached when loading throws or initialize returns false.
		initStarted.set(false);
		return false;
	}

	public void sendAsyncMessage(String message) {
		try {
			Log.i("TAS-SDK", "sendAsyncMessage : " + message);
			// Invokes a static method, hence the null target.
			sendAsyncMessageMethod.invoke(null, message);
		} catch (Exception ex) {
			Log.i("TAS-SDK", "sendAsyncMessage exception");
		}
	}

	public void sendMessage(int type, String message) {
		try {
			Log.i("TAS-SDK", "sendMessage : " + message);
			sendMessageMethod.invoke(null, type, message);
		} catch (Exception ex) {
			Log.i("TAS-SDK", "sendMessage exception");
		}
	}
}
