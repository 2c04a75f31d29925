package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.UIView;

/**
 * A UIView kit: shown by the game, told of the activity's and the session's events.
 */
public interface IUIView {
    /**
     * Gives the kit the locations from base to max.
     */
    void setLocation(int base, int max);

    void show(int location, UIView.UIViewListener uiViewListener);

    void close();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreatedSession();

    void onInitializedSession();

    void onSignedSession();

    void onUpdatedSession(int status);
}
