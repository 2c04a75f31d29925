/*
 * Reads the game code, market and server URL from the application's manifest meta-data on every
 * call, using the activity held by ActivityManager, so that activity must be set first.
 */
package com.zalvovan.core;

import android.content.Context;

import com.zalvovan.util.Utils;

/**
 * The settings of the manifest's meta-data: zalvovan.gameCode, zalvovan.market and
 * zalvovan.serverUrl.
 */
public class ConfigurationImpl {
    private static final ConfigurationImpl instance = new ConfigurationImpl();

    public static ConfigurationImpl getInstance() {
        return instance;
    }

    public String getGameCode() {
        return Utils.getMetaDataString(context(), "zalvovan.gameCode");
    }

    public String getMarket() {
        return Utils.getMetaDataString(context(), "zalvovan.market");
    }

    public String getServerUrl() {
        return Utils.getMetaDataString(context(), "zalvovan.serverUrl");
    }

    /**
     * Looked up anew on each call, never cached, so it follows whatever activity ActivityManager
     * holds at the time.
     */
    private Context context() {
        return ActivityManager.getInstance().getApplicationContext();
    }
}
