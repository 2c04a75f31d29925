/*
 * Stand-in for the security SDK, not the real anti-cheat service: it keeps what it is handed and
 * logs each call under the tag "NmssSa".
 */
package nmss.app;

import android.app.Activity;
import android.util.Log;

public class NmssSa {
    private static final String TAG = "NmssSa";
    private static final NmssSa instance = new NmssSa();

    private Activity activity;
    private String userId;

    public static NmssSa getInstObj() {
        return instance;
    }

    public void init(Activity activity, Object listener) {
        this.activity = activity;
        Log.i(TAG, "init " + activity.getPackageName());
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void run(String userId) {
        this.userId = userId;
        Log.i(TAG, "run " + userId);
    }

    /**
     * The key signed with what run() was given.
     */
    public String getCertValue(String key) {
        Log.i(TAG, "getCertValue " + key);
        return key + ":" + userId;
    }

    public void detectApkIntgError(boolean showAlert, boolean close) {
        Log.i(TAG, "detectApkIntgError " + showAlert + " " + close + " in " + activity.getPackageName());
    }
}
