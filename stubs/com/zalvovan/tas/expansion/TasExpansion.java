// Stand-in for the expansion class that the TAS app serves in its jar, not the real one:
// it keeps the game's listener and hands each message back to it.
package com.zalvovan.tas.expansion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvovan.tas.OnMessageListener;

public final class TasExpansion {
	/** The type of the answers to {@link #sendAsyncMessage}, which carry none. */
	public static final int ASYNC_TYPE = 0;

	private static String sdkVersion;
	private static OnMessageListener listener;

	private TasExpansion() {
	}

	public static void setSdkVersion(String version) {
		sdkVersion = version;
	}

	public static String getSdkVersion() {
		return sdkVersion;
	}

	public static Boolean initialize(Context context, Object messageListener) {
		listener = (OnMessageListener) messageListener;
		return true;
	}

	public static void sendMessage(int type, String message) {
		listener.onMessage(type, message);
	}

	/** Answers later, from the main looper, as an asynchronous send does. */
	public static void sendAsyncMessage(final String message) {
		final OnMessageListener target = listener;
		new Handler(Looper.getMainLooper()).post(() -> target.onMessage(ASYNC_TYPE, message));
	}
}
