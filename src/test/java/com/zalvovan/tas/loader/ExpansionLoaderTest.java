package com.zalvovan.tas.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Looper;

import com.zalvovan.tas.OnMessageListener;
import com.zalvovan.tas.expansion.TasExpansion;
import com.zalvovan.tas.provider.TasProvider;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ExpansionLoader is a singleton whose success lasts as long as its class loader, and Robolectric
 * keeps one sandbox for every test of a configuration: so one test walks the whole way.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionLoaderTest {
	private static final String AUTHORITY = "com.zalvovan.tas.provider";

	/** A TAS app whose provider answers a given port: not a number, or one nobody listens on. */
	public static class Answering extends TasProvider {
		static String port;

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, port);
		}
	}

	@Test
	public void initializesOnlyOnceAfterEachRefusalThenRelaysMessages() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> received = new ArrayList<>();
		OnMessageListener listener = (type, message) -> received.add(type + " " + message);
		ExpansionLoader loader = ExpansionLoader.getInstance();

		assertFalse("no TAS app", loader.initialize(activity, listener));
		Robolectric.setupContentProvider(Answering.class, AUTHORITY);
		Answering.port = "port";
		assertFalse("port not a number", loader.initialize(activity, listener));
		try (ServerSocket closed = new ServerSocket(0)) {
			Answering.port = String.valueOf(closed.getLocalPort());
		}
		assertFalse("no server", loader.initialize(activity, listener));

		// From here the TAS app answers, so each refusal stands on its own check.
		Robolectric.setupContentProvider(TasProvider.class, AUTHORITY);
		assertFalse("null context", loader.initialize(null, listener));
		assertFalse("other context", loader.initialize(new ContextWrapper(activity), listener));
		assertFalse("null listener", loader.initialize(activity, null));
		assertTrue(loader.initialize(activity, listener));
		assertFalse("second call", loader.initialize(activity, listener));

		try (JarFile jar = new JarFile(new File(activity.getFilesDir(), "tas/expansion.jar"))) {
			assertNotNull(jar.getEntry("com/zalvovan/tas/expansion/TasExpansion.class"));
		}
		assertEquals("v1.2.0", TasExpansion.getSdkVersion());
		assertEquals("v1.2.0", loader.getVersion());

		loader.sendMessage(7, "score");
		loader.sendAsyncMessage("ping");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("7 score", TasExpansion.ASYNC_TYPE + " ping"), received);
	}
}
