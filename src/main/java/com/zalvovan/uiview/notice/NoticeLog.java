/*
 * Tells the server's log that a kit has a new version: sendNewVersion builds a JSON body from its
 * arguments and posts it asynchronously to the configured server URL plus "/log" through
 * HttpAsyncTask. The outcome is only written to the local log; the caller is not told and nothing
 * is retried.
 */
package com.zalvovan.uiview.notice;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Notice kit's reports to the server's log.
 */
public class NoticeLog
{
    private static final String TAG = NoticeLog.class.getName();

    /**
     * Posts {"type":"newVersion","kit":…,"version":…,"gameCode":…} to &lt;serverUrl&gt;/log.
     * The answer is only logged.
     */
    public static void sendNewVersion(String kit, String version, String gameCode)
    {
        // The server URL is read from ConfigurationImpl on every call, not cached here.
        String serverUrl = ConfigurationImpl.getInstance().getServerUrl();
        String body;
        try
        {
            body = new JSONObject()
                    .put("type", "newVersion")
                    .put("kit", kit)
                    .put("version", version)
                    .put("gameCode", gameCode)
                    .toString();
        }
        catch (JSONException e)
        {
            Log.e(TAG, "sendNewVersion : " + e);
            // Without a body nothing is posted, so a JSON failure only leaves this error entry.
            return;
        }

        new HttpAsyncTask("POST", serverUrl + "/log", body).execute(new HttpAsyncTask.HttpAsyncTaskListener()
        {
            @Override
            public void onReceive(Result result, String dataStr)
            {
                // Success and failure are each just logged, at verbose and warning level.
                if (result.isSuccess())
                {
                    Log.v(TAG, "sendNewVersion sent");
                }
                else
                {
                    Log.w(TAG, "sendNewVersion failed : " + result.getMessage());
                }
            }
        });
    }
}
