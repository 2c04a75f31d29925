/*
 * Robolectric tests of GGUnityPlayerActivity started through TestGame.launch: what launch sets up,
 * how memory, configuration, focus, key and motion events reach the UnityPlayer, and how security
 * and achievement calls behave before and after TestGame.signIn. Almost every check reads the
 * Android log through logged, counting entries by tag and message prefix, so each count is an
 * exact number of calls that were made.
 */
package com.zalvovan.full2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.GooglePlus;
import com.zalvovan.TestGame;
import com.zalvovan.core.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GGUnityPlayerActivityTest {

    /**
     * Counts the entries under tag whose message starts with message; an empty prefix matches
     * every entry under that tag.
     */
    static long logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(message)).count();
    }

    @Test
    public void launchInitialisesSecurityAndShowsTheUnityPlayer() {
        GGUnityPlayerActivity activity = TestGame.launch();

        assertEquals(1, logged("NmssSa", "init com.zalvovan.full2016"));
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(PixelFormat.RGBX_8888, activity.getWindow().getAttributes().format);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, ActivityManager.getInstance().getActivity());
        // The activity is both ActivityManager's current one and UnityPlayer's currentActivity.
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void systemEventsReachTheUnityPlayer() {
        GGUnityPlayerActivity activity = TestGame.launch();

        activity.onLowMemory();
        // onLowMemory and a RUNNING_LOW trim produce one lowMemory entry between them; the
        // RUNNING_CRITICAL trim adds the second.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(1, logged("UnityPlayer", "lowMemory"));
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals(2, logged("UnityPlayer", "lowMemory"));

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        // The message carries the new orientation, and ORIENTATION_LANDSCAPE is 2.
        assertEquals(1, logged("UnityPlayer", "configurationChanged 2"));
        activity.onWindowFocusChanged(false);
        assertEquals(1, logged("UnityPlayer", "windowFocusChanged false"));

        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // A KeyEvent built from characters has action ACTION_MULTIPLE, checked below.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "ab", 0, 0)));
        long now = SystemClock.uptimeMillis();
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        // The touch and the hover-move event are both injected, so two MotionEvent entries are
        // expected.
        assertTrue(activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0)));
        assertEquals(1, logged("UnityPlayer", "injectEvent KeyEvent { action=ACTION_DOWN"));
        assertEquals(1, logged("UnityPlayer", "injectEvent KeyEvent { action=ACTION_UP"));
        assertEquals(1, logged("UnityPlayer", "injectEvent KeyEvent { action=ACTION_MULTIPLE"));
        assertEquals(2, logged("UnityPlayer", "injectEvent MotionEvent"));
    }

    @Test
    public void securityCallsReachNmssSa() {
        TestGame.launch();
        // launch already resumed the activity once, which reached NmssSa.
        assertEquals(1, logged("NmssSa", "onResume"));
        TestGame.signIn();

        GGUnityPlayerActivity._NmssSaRun();
        // The player id exists only after signIn; run and the cert value both carry it, e.g.
        // "key:" plus the id.
        String playerID = com.zalvovan.Session.getInstance().getPlayerID();
        assertEquals(1, logged("NmssSa", "run " + playerID));
        assertEquals("key:" + playerID, GGUnityPlayerActivity._NmssSaGetCertValue("key"));
        GGUnityPlayerActivity._NmssSaDetectApkIntgError(true, false);
        assertEquals(1, logged("NmssSa", "detectApkIntgError true false in com.zalvovan.full2016"));
    }

    @Test
    public void pauseAndResumeReachNmssSaAndUnity() {
        GGUnityPlayerActivity activity = TestGame.launch();
        activity.onPause();
        activity.onResume();
        assertEquals(1, logged("NmssSa", "onPause"));
        // Resume counts are 2, the one from launch and this one, while pause happened once.
        assertEquals(2, logged("NmssSa", "onResume"));
        assertEquals(1, logged("UnityPlayer", "pause"));
        assertEquals(2, logged("UnityPlayer", "resume"));
    }

    @Test
    public void achievementsReachGamesAfterSignIn() {
        TestGame.launch();
        assertTrue(TestGame.signIn().isSuccess());

        GGUnityPlayerActivity._GAIncremant("ach1", 2);
        // Increments add up per achievement: 2 then 3 give the entry "increment ach1 3 = 5".
        GGUnityPlayerActivity._GAIncremant("ach1", 3);
        GGUnityPlayerActivity._GAUnlock("ach2");
        assertEquals(1, logged("Achievements", "increment ach1 3 = 5"));
        assertEquals(1, logged("Achievements", "unlock ach2"));
    }

    @Test
    public void achievementsScreenResultSignsOutOfGooglePlus() {
        GGUnityPlayerActivity activity = TestGame.launch();
        TestGame.signIn();

        GGUnityPlayerActivity._GAShowAchieve();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The achievements screen is started for a result with request code 8214.
        assertEquals(8214, started.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());

        // Neither another request code nor result code 0 signs out; only 8214 with 10001 does,
        // below.
        activity.onActivityResult(8213, 10001, null);
        activity.onActivityResult(8214, 0, null);
        assertTrue(GooglePlus.getGoogleAPIClient().isConnected());

        activity.onActivityResult(8214, 10001, null);
        assertEquals(1, logged("KBO_17", "[Success] Google Achievement Logout"));
        assertFalse(GooglePlus.getGoogleAPIClient().isConnected());
        // While disconnected, _GAUnlock logs under the "[_GAIncremant]" message, as before a
        // session.
        GGUnityPlayerActivity._GAUnlock("ach3");
        GGUnityPlayerActivity._GAShowAchieve();
        assertEquals(1, logged("KBO_17", "[_GAIncremant] GoogleApiClient is not Connected!"));
        assertEquals(1, logged("KBO_17", "[_GAShowAchieve] GoogleApiClient is not Connected!"));

        // A second sign-out request while already disconnected logs the failure message.
        activity.onActivityResult(8214, 10001, null);
        assertEquals(1, logged("KBO_17", "[Failed] Google Achievement Logout"));

        Intent intent = new Intent("next");
        activity.onNewIntent(intent);
        // onNewIntent makes the new intent the one getIntent returns.
        assertSame(intent, activity.getIntent());
    }
}
