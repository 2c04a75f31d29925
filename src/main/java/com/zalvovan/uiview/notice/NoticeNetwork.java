/*
 * Builds the notice-count URL from its parts and starts an asynchronous GET whose answer goes
 * straight to the caller's listener.
 */
package com.zalvovan.uiview.notice;

import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

/**
 * The Notice kit's requests to the game server.
 */
public class NoticeNetwork
{
    private static final String TAG = NoticeNetwork.class.getName();

    /**
     * GET &lt;webviewUrl&gt;/&lt;gameCode&gt;/count?market=&lt;market&gt;, answering
     * {"rtnCode":0,"totalCount":N}.
     */
    public static void getNoticeCount(String webviewUrl, String gameCode, String market,
                                      HttpAsyncTask.HttpAsyncTaskListener listener)
    {
        String url = webviewUrl + "/" + Uri.encode(gameCode) + "/count?market="
                + Uri.encode(market == null ? "" : market);
        Log.v(TAG, "getNoticeCount : " + url);

        new HttpAsyncTask("GET", url, null).execute(listener);
    }
}
