package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

/**
 * The game's settings, read from the manifest's meta-data.
 */
public class Configuration {
    /** The theme of the SDK's web view dialogs. */
    public static final int UIVIEW_DEFAULT_THEME = android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;

    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }

    public static String getMarket() {
        return ConfigurationImpl.getInstance().getMarket();
    }
}
