package com.zalvovan;

/**
 * The SDK's log, written to android.util.Log.
 */
public class Log {
    private static final String TAG = "zalvovan";

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    /**
     * Logs a call of the SDK's public API with its parameters.
     */
    public static void APICalled(String api, String message) {
        android.util.Log.i(TAG, "[API] " + api + "\n" + message);
    }
}
