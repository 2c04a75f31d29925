/*
 * Hosts the Unity player in an Android activity and forwards lifecycle, memory, configuration,
 * focus, key, touch and motion events to mUnityPlayer. When the package check passes, it also runs
 * NmssSa setup, pause and resume around the base lifecycle calls. The underscore-prefixed static
 * methods expose Google Play Games achievement actions and NmssSa calls. Each achievement method
 * needs GooglePlus to hold a connected GoogleApiClient, and otherwise only logs and returns.
 * _GAShowAchieve opens the achievements screen with REQUEST_ACHIEVEMENTS, and onActivityResult
 * matches that code to disconnect the "GooglePlus" channel through Session.
 */
package com.zalvovan.full2016;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.zalvovan.GooglePlus;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.unity.NMGUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import nmss.app.NmssSa;

public class GGUnityPlayerActivity extends NMGUnityPlayerActivity {
    private static final String LOG_TAG = "KBO_17";
    
    /**
     * Compares the runtime package name with one fixed string, and the result decides whether any
     * NmssSa lifecycle call is made.
     */
    private boolean IsSecurity() {
        String packageName = getApplicationContext().getPackageName();
        return packageName.equals("com.zalvovan.full2016");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // IsSecurity() is true only when the package name is exactly "com.zalvovan.full2016", so
        // the NmssSa calls here and in onPause/onResume are skipped in any other package.
        if(IsSecurity()) {
            Log.w(LOG_TAG, "NmssSa Init");
            // NmssSa is initialised before super.onCreate, so it is set up before the base
            // activity's own creation runs.
            NmssSa nmsssa =  NmssSa.getInstObj();
            nmsssa.init(this, null);
        }
        
        // Android requires window features to be requested before any content view is set, so this
        // call stays ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);        
        
        // RGBX_8888 gives the window a 32-bit pixel format with no alpha channel.
        getWindow().setFormat(PixelFormat.RGBX_8888); 
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        // Replaces the stored intent so that later getIntent calls return the newest one instead
        // of the launch intent.
        setIntent(intent);
    }
    
    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
    }
    

    @Override
    protected
    void onPause() {
        // The NmssSa call runs before the superclass call here and in onResume, so both
        // transitions follow the same order.
        if(IsSecurity())
        {
            Log.w(LOG_TAG, "NmssSa onPause");
            NmssSa nmsssa =  NmssSa.getInstObj();
            nmsssa.onPause();
        }

        super.onPause();
    }
    
    @Override
    protected void onResume() {
        if(IsSecurity())
        {
            Log.w(LOG_TAG, "NmssSa onResume");
            NmssSa nmsssa =  NmssSa.getInstObj();
            nmsssa.onResume();
        }

        super.onResume();
    }
    
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }


    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the running-critical trim level reaches the Unity player; every other level goes
        // only to the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to Unity. All other actions take the normal dispatch
        // path, which leads to the onKeyDown and onKeyUp overrides below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(LOG_TAG, "onActivityResult() requestCode : " + requestCode + " / resultCode : " + resultCode);
        
        // the user signed out from the achievements screen
        if(requestCode == REQUEST_ACHIEVEMENTS) {
            if(resultCode == 10001) {
                DisconnectFromChannel("GooglePlus");
            }
        }
        
        // Every result, including the achievement result handled above, still reaches the base
        // class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Increments the achievement by IncrementCount without waiting for or checking the outcome. A
     * missing or disconnected client only produces an error log.
     */
    public static void _GAIncremant(String AchievementID, int IncrementCount) {
        Log.d(LOG_TAG, "_GAIncremant() AchievementID : " + AchievementID + " / IncrementCount : " + IncrementCount);
        
        GoogleApiClient ggClient = GooglePlus.getGoogleAPIClient();
        
        if(ggClient == null) {
            Log.e(LOG_TAG, "[_GAIncremant] GoogleApiClient is Null!");
            return;
        }
        if(ggClient.isConnected() == false ) {
            Log.e(LOG_TAG, "[_GAIncremant] GoogleApiClient is not Connected!");
            return;    
        }
        
        Games.Achievements.increment(ggClient, AchievementID, IncrementCount);
    }
    
    /**
     * Uses the same client guards as _GAIncremant, then unlocks the achievement without checking
     * the outcome.
     */
    public static void _GAUnlock(String AchievementID) {
        Log.d(LOG_TAG, "_GAIncremant() AchievementID : " + AchievementID);
        GoogleApiClient ggClient = GooglePlus.getGoogleAPIClient();
        
        if(ggClient == null) {
            Log.e(LOG_TAG, "[_GAIncremant] GoogleApiClient is Null!");
            return;
        }
        if(ggClient.isConnected() == false ) {
            Log.e(LOG_TAG, "[_GAIncremant] GoogleApiClient is not Connected!");
            return;    
        }
        
        Games.Achievements.unlock(ggClient, AchievementID);
        
    }

    /**
     * Request code that _GAShowAchieve passes to startActivityForResult and that onActivityResult
     * compares against.
     */
    private static final int REQUEST_ACHIEVEMENTS = 8214;

    public static void _GAShowAchieve() {
        Log.d(LOG_TAG, "_GAShowAchieve()");

        GoogleApiClient ggClient = GooglePlus.getGoogleAPIClient();
        if(ggClient == null) {
            Log.e(LOG_TAG, "[_GAShowAchieve] GoogleApiClient is Null!");
            return;
        }
        if(ggClient.isConnected() == false ) {
            Log.e(LOG_TAG, "[_GAShowAchieve] GoogleApiClient is not Connected!");
            return;    
        }
        
        // Because the method is static, it launches from Unity's current activity. The result goes
        // to whichever activity that is.
        Activity activity = UnityPlayer.currentActivity;
        if(activity == null) {
            Log.e(LOG_TAG, "[_GAShowAchieve] UnityActivity is Null!");
            return;    
        }
        
        activity.startActivityForResult(Games.Achievements.getAchievementsIntent(ggClient), REQUEST_ACHIEVEMENTS);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Key, touch and generic motion events all go to Unity, and its return value is reported
        // as whether the event was handled.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    public static void _NmssSaRun() {
        // Passes the current player ID to NmssSa only when a Session instance exists; otherwise
        // nothing happens.
        if(Session.getInstance() !=  null) {
            NmssSa nmsssa =  NmssSa.getInstObj();
            nmsssa.run(Session.getInstance().getPlayerID());
        }
    }
    
    public static String _NmssSaGetCertValue(String key) {
        NmssSa nmsssa =  NmssSa.getInstObj();
        return nmsssa.getCertValue(key);
    }

    public static void _NmssSaDetectApkIntgError(boolean bShowAlert, boolean bClose) {
        NmssSa nmsssa =  NmssSa.getInstObj();
        nmsssa.detectApkIntgError(bShowAlert, bClose);
    }

    private void DisconnectFromChannel (String channel) {
        // The listener only logs success or failure and changes no state.
        Session.DisconnectFromChannelListener callback = new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result result) {
                if(result.isSuccess()) Log.i(LOG_TAG, "[Success] Google Achievement Logout");
                else Log.e(LOG_TAG, "[Failed] Google Achievement Logout");
            }
        };

        Session.getInstance().disconnectFromChannel(channel, callback);
    }
}
