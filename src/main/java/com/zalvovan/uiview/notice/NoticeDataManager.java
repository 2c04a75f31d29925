package com.zalvovan.uiview.notice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the Notice kit keeps on the device: the sign-in count per player, the kit version last
 * reported and the "do not show today" date per notice URL.
 */
public class NoticeDataManager
{
    private static final String PREFERENCES = "zalvovan.notice";

    private static final String KEY_SKIP_COUNT = "skipCount_";

    private static final String KEY_VERSION = "version";

    private static final String KEY_TRANSACTIONS = "transactions_";

    private static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The player's sign-in count, 0 when none was stored.
     */
    public static long getSkipCount(Context context, String playerID)
    {
        return getPreferences(context).getLong(KEY_SKIP_COUNT + playerID, 0);
    }

    public static void setSkipCount(Context context, String playerID, long skipCount)
    {
        getPreferences(context).edit().putLong(KEY_SKIP_COUNT + playerID, skipCount).apply();
    }

    /**
     * The kit version last stored, "" when none.
     */
    public static String getVersion(Context context)
    {
        return getPreferences(context).getString(KEY_VERSION, "");
    }

    public static void setVersion(Context context, String version)
    {
        getPreferences(context).edit().putString(KEY_VERSION, version).apply();
    }

    /**
     * The "do not show today" date (yyyyMMdd) saved for the notice URL, "" when none.
     */
    public static String loadTransactions(Context context, String noticeUrl)
    {
        return getPreferences(context).getString(KEY_TRANSACTIONS + noticeUrl, "");
    }

    /**
     * Saves the "do not show today" date (yyyyMMdd) for the notice URL.
     */
    public static void saveTransactions(Context context, String noticeUrl, String date)
    {
        getPreferences(context).edit().putString(KEY_TRANSACTIONS + noticeUrl, date).apply();
    }
}
