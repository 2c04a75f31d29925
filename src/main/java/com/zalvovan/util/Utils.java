package com.zalvovan.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {
    /**
     * The id of the string resource called name, or 0 when there is none.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * The manifest meta-data value called name as an int (a resource's id), or 0 when absent.
     */
    public static int getMetaDataInteger(Context context, String name) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? 0 : metaData.getInt(name, 0);
    }

    /**
     * The manifest meta-data value called name as a string, or null when absent.
     */
    public static String getMetaDataString(Context context, String name) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? null : metaData.getString(name);
    }

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
