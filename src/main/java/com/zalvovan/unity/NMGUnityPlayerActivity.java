/*
 * Hosts a UnityPlayer as the activity's whole content view and passes each lifecycle,
 * configuration, permission and activity-result callback on to the player where it has a matching
 * call, and to every kit SessionImpl lists. onCreate registers the activity with ActivityManager
 * and builds the player; every later callback uses mUnityPlayer or the kit list without a null
 * check. The kit list is fetched anew at each callback, so kits added later receive the events
 * that follow.
 */
package com.zalvovan.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;

/**
 * The SDK's Unity activity: shows the Unity player and hands the activity's events to it and to
 * the UIView kits.
 */
public class NMGUnityPlayerActivity extends Activity {
    /**
     * Set in onCreate; resume, pause and destroy use it directly, so they rely on onCreate having
     * run first.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this activity the one ActivityManager returns to the rest of the SDK.
        ActivityManager.getInstance().setActivity(this);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player resumes before the kits do, and in onPause it is paused before them.
        mUnityPlayer.resume();
        for (IUIView kit : SessionImpl.getInstance().getKits()) {
            kit.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        for (IUIView kit : SessionImpl.getInstance().getKits()) {
            kit.onPause();
        }
    }

    @Override
    protected void onStop() {
        // Only the kits hear of stop; the player has no stop call here.
        super.onStop();
        for (IUIView kit : SessionImpl.getInstance().getKits()) {
            kit.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The player quits before super.onDestroy, while the kits are told only after it returns.
        mUnityPlayer.quit();
        super.onDestroy();
        for (IUIView kit : SessionImpl.getInstance().getKits()) {
            kit.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IUIView kit : SessionImpl.getInstance().getKits()) {
            kit.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IUIView kit : SessionImpl.getInstance().getKits()) {
            kit.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IUIView kit : SessionImpl.getInstance().getKits()) {
            kit.onActivityResult(requestCode, resultCode, data);
        }
    }
}
