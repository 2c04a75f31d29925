/*
 * Shows the game's notice web dialog at one of two locations (intro or in-game), reached by direct
 * calls, by deep links, or by session events, and runs as a single shared instance. Session
 * callbacks cache the server's notice count and keep a per-player view counter. The intro location
 * uses that counter, a stored "not today" date and the count to decide whether to open at all.
 * Before any dialog opens, the instance asks a separate notification kit over Transfer for service
 * data keys, appends them to the list URL, and tells that kit they were read once the dialog is
 * dismissed. The volatile isCalledNotice flag blocks a second direct show while one is in
 * progress.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.uiview.notice.NoticeDataManager;
import com.zalvovan.uiview.notice.NoticeDeepLinkManager;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.uiview.notice.NoticeLog;
import com.zalvovan.uiview.notice.NoticeNetwork;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives lifecycle and session callbacks through IUIView, kit-to-kit messages through ITransfer
 * and notice URIs through IDeepLink; all of them act on the same instance fields.
 */
public class Notice
        implements IUIView, ITransfer, IDeepLink
{
    private static String TAG = Notice.class.getName();

    public static final String NOTIFICATION_NAME = "notice";

    public static final String VERSION = "1.4.0.4100.9";

    /**
     * Set to true when a show is accepted and cleared on the outcomes that end it. A direct show
     * that finds it true fails at once; queued reruns skip this check.
     */
    private volatile boolean isCalledNotice = false;

    /**
     * Requested orientation captured in onCreatedSession; it is reapplied when rotation is not
     * enabled in the configuration and again after the dialog is dismissed.
     */
    private static int savedOrientation;

    /**
     * Location codes assigned by setLocation; until it runs both stay 0, so a location of 0 is
     * treated as intro.
     */
    public static int INTRO;

    public static int INGAME;

    private static final int LOC_NOTICE_INTRO = 0;

    private static final int LOC_NOTICE_INGAME = 1;


    private NoticeDialog noticeDialog;

    /**
     * Cache of the last successful notice-count reply: isInit says whether totalCount and rtnCode
     * are valid. Only an rtnCode of 0 or -1 counts as usable, and -99 is the fallback when the
     * reply has no rtnCode.
     */
    boolean isInit = false;

    int totalCount;

    int rtnCode;

    /**
     * View options for the next dialog; set through setViewConfiguration or, when still null,
     * replaced by a default build in show and showDeepLink.
     */
    private NoticeViewConfiguration configuration;

    /**
     * The wrapping listener of the current direct show, kept so that a "/callback" deep link can
     * report the close; its own onClosed sets it back to null.
     */
    private UIView.UIViewListener savedListener;

    /**
     * Callback value from the last "/show" deep link that reached the dialog path, exposed through
     * getCallback and cleared when the notice closes.
     */
    private String callbackKit;

    /**
     * Reached only through NoticeHolder, so getInstance always returns the same object.
     */
    private Notice()
    {
        Log.i(TAG, "[Plug-in Version] Notice : " + VERSION);
    }

    @Override
    public void setLocation(int base, int max)
    {
        // The two locations take consecutive codes from base; for example, base 10 gives INTRO 10
        // and INGAME 11.
        INTRO = base + 0;
        INGAME = base + 1;

        com.zalvovan.Log.i(TAG, "Notice Intro: " + Notice.INTRO);
        com.zalvovan.Log.i(TAG, "Notice InGame: " + Notice.INGAME);
    }

    @Override
    public void show(int location, UIView.UIViewListener uiViewListener)
    {
        // Built lazily so that callers who never set a configuration still get defaults; a
        // configuration passed in earlier is kept.
        if (configuration == null)
        {
            configuration = new NoticeViewConfiguration.Builder()
                    .build();
        }

        // Passes false for isRequestAtQueue, so this call is subject to the re-entry check on
        // isCalledNotice.
        showNotice(location, configuration, uiViewListener, false);
    }

    public static void setViewConfiguration(NoticeViewConfiguration configuration)
    {
        final String message = "Parameters\n" +
                "configuration : " + configuration + "";
        com.zalvovan.Log.APICalled("void Notice.setViewConfiguration()",
                message);
        com.zalvovan.Log.d(TAG, message);

        // Stored on the singleton and read by the next show or deep-link show; passing null makes
        // the next show build the default again.
        Notice.getInstance().configuration = configuration;
    }

    @Override
    public void close()
    {
        // Only a dialog that is currently visible is closed; an existing but hidden dialog is left
        // alone.
        if (noticeDialog != null && noticeDialog.isShowing())
        {
            noticeDialog.close();
        }
    }

    /****************************************************************************************************
     * Add Activity Listener
     ****************************************************************************************************/

    @Override
    public void onResume()
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onStop()
    {

    }

    @Override
    public void onDestroy()
    {
        // Unlike close, this does not check isShowing; any dialog created so far is closed when
        // the activity is destroyed.
        if(noticeDialog != null)
        {
            noticeDialog.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The dialog re-lays itself out only while it is visible.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /****************************************************************************************************
     * Add SessionListener
     ****************************************************************************************************/
    @Override
    public void onCreatedSession()
    {
        // Reports the plug-in version once for each change of the stored version, because
        // isNewVersion saves the current value as soon as it sees a difference.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())){
            String kitName = "Notice";
            String defaultGameCode = ConfigurationImpl.getInstance().getGameCode();
            NoticeLog.sendNewVersion(kitName,VERSION,defaultGameCode);
        }

        // Requires a current activity when the session is created; the saved value is what the
        // dialog restores later.
        savedOrientation = ActivityManager.getInstance().getActivity().getRequestedOrientation();
    }

    @Override
    public void onInitializedSession()
    {
        // Empties the count cache so that the next intro show fetches the count again instead of
        // using the values of an earlier session.
        isInit = false;
        totalCount = 0;
        rtnCode = -99;
    }

    @Override
    public void onSignedSession() {
        final Context context = ActivityManager.getInstance().getApplicationContext();

        long skipCount = 0;
        // Each sign-in raises the stored per-player counter by one; for example, a stored 2
        // becomes 3. Intro shows only open once this counter is above the skip threshold.
        skipCount = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID()) + 1;

        NoticeDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), skipCount);

        // 공지 카운트 요청
        requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String dataStr) {
                // The cache is filled only on a successful reply that parses; on failure isInit
                // keeps its previous value and later shows fetch the count themselves.
                if (result.isSuccess() == true)
                {
                    try {
                        JSONObject dataJSON = new JSONObject(dataStr);
                        totalCount = dataJSON.optInt("totalCount");
                        rtnCode = dataJSON.optInt("rtnCode", -99);
                        isInit = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onUpdatedSession(int status) {

        // Statuses 3 and 4 push the per-player counter past the skip threshold; statuses 1 and 2
        // invalidate and refetch the notice count. Other statuses change nothing.
        switch (status) {
            case 4:
            case 3:
                String skipStr = SessionImpl.getInstance().getUrl("skipCount");
                // The threshold defaults to 3 and keeps that value when the server value is empty,
                // not a number, or negative.
                int skipCount = 3;

                if (!TextUtils.isEmpty(skipStr)) {
                    try {
                        skipCount = Integer.parseInt(skipStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (skipCount < 0) {
                        skipCount = 3;
                    }
                }

                final Context context = ActivityManager.getInstance().getApplicationContext();
                long viewCount = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());

                // Moves the counter just above the threshold so that the next intro show is not
                // skipped; for example, threshold 5 with a stored 2 gives 6, while a stored 7
                // simply becomes 8.
                if (viewCount <= skipCount) {
                    viewCount = skipCount + 1;
                } else {
                    viewCount++;
                }

                NoticeDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), viewCount);
                break;

            case 1:
            case 2:
                // Cleared before the request so that a show during the refetch requests its own
                // count instead of using stale values.
                isInit = false;

                // 공지 카운트 요청
                requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String dataStr) {
                        if (result.isSuccess() == true) {
                            try {
                                JSONObject dataJSON = new JSONObject(dataStr);
                                totalCount = dataJSON.optInt("totalCount");
                                rtnCode = dataJSON.optInt("rtnCode", -99);
                                isInit = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;

            default:
                break;
        }
    }



    @Override
    public void onDeepLink(Uri uri) {
        com.zalvovan.Log.d(TAG, "onDeepLink: " + uri);

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            com.zalvovan.Log.w(TAG, "activity is null");
        } else if (uri == null) {
            com.zalvovan.Log.w(TAG, "onDeepLink: uri is null");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String err_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
            String confirm_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));

            builder.setMessage(err_msg + " [-5310100]");
            builder.setNegativeButton(confirm_msg, null);
            builder.create().show();
        } else {
            String path = uri.getPath();

            if (TextUtils.isEmpty(path)) {
                com.zalvovan.Log.w(TAG, "path is null or empty.");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String err_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
                String confirm_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));

                builder.setMessage(err_msg + " [-5310101]");
                builder.setNegativeButton(confirm_msg, null);
                builder.create().show();
            } else {

                // Only the URI path is matched here; the "/show" options come from its query
                // parameters.
                switch (path) {
                    case "/show":

                        String location = uri.getQueryParameter("location");
                        final String callback = uri.getQueryParameter("callback");
                        final String close = uri.getQueryParameter("close");

                        com.zalvovan.Log.d(TAG, "/show"
                                + " location: " + location
                                + ", callback: " + callback
                                + ", close: " + close
                        );

                        int loc;

                        try {
                            // A missing or non-numeric location throws NumberFormatException and
                            // ends in the catch below, which shows the same code as an unknown
                            // location.
                            loc = Integer.parseInt(location);

                            if (loc != Notice.INTRO && loc != Notice.INGAME) {
                                com.zalvovan.Log.w(TAG, "not defined location.");
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                String err_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
                                String confirm_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));

                                builder.setMessage(err_msg + " [-5311101]");
                                builder.setNegativeButton(confirm_msg, null);
                                builder.create().show();
                            } else {
                                // An intro deep link checks only the notice count; unlike
                                // showNotice, it ignores the view counter and the "not today"
                                // date.
                                if(loc == Notice.INTRO) {

                                    if (isInit == true) {
                                        // The cached reply is usable only with rtnCode 0 or -1;
                                        // any other code shows an error, and a count of zero shows
                                        // the same code.
                                        if (rtnCode != 0 && -1 != rtnCode) {
                                            com.zalvovan.Log.w(TAG, "rtnCode is invalid.");
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            String err_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
                                            String confirm_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));

                                            builder.setMessage(err_msg + " [-5311103]");
                                            builder.setNegativeButton(confirm_msg, null);
                                            builder.create().show();
                                        } else {
                                            if (totalCount == 0) {
                                                com.zalvovan.Log.w(TAG, "notice count is 0");
                                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                String err_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
                                                String confirm_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));

                                                builder.setMessage(err_msg + " [-5311103]");
                                                builder.setNegativeButton(confirm_msg, null);
                                                builder.create().show();
                                            } else {

                                                callbackKit = callback;

                                                showDeepLink(close, callback);
                                            }
                                        }
                                    } else {
                                        // Fetches the count when the cache is not ready. The reply
                                        // is read into local variables, so the fields and isInit
                                        // stay as they were.
                                        requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
                                            @Override
                                            public void onReceive(Result result, String dataStr) {
                                                if (result.isSuccess() == true) {
                                                    try {
                                                        JSONObject dataJSON = new JSONObject(dataStr);

                                                        int totalCount = dataJSON.optInt("totalCount");
                                                        int rtnCode = dataJSON.optInt("rtnCode", -99);

                                                        if (rtnCode != 0 && -1 != rtnCode) {
                                                            com.zalvovan.Log.w(TAG, "rtnCode is invalid.");
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                            String err_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
                                                            String confirm_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));

                                                            builder.setMessage(err_msg + " [-5311103]");
                                                            builder.setNegativeButton(confirm_msg, null);
                                                            builder.create().show();
                                                        } else {
                                                            if (totalCount == 0) {
                                                                com.zalvovan.Log.w(TAG, "notice count is 0");
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                                String err_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
                                                                String confirm_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));

                                                                builder.setMessage(err_msg + " [-5311103]");
                                                                builder.setNegativeButton(confirm_msg, null);
                                                                builder.create().show();
                                                            } else {

                                                                callbackKit = callback;

                                                                showDeepLink(close, callback);
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        com.zalvovan.Log.w(TAG, "Json parsing fail");
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                        String err_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
                                                        String confirm_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));

                                                        builder.setMessage(err_msg + " [-5311004]");
                                                        builder.setNegativeButton(confirm_msg, null);
                                                        builder.create().show();
                                                    }
                                                } else {
                                                    com.zalvovan.Log.w(TAG, "Fail to get notice data.");
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                    String err_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
                                                    String confirm_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));

                                                    builder.setMessage(err_msg + " [-5311102]");
                                                    builder.setNegativeButton(confirm_msg, null);
                                                    builder.create().show();
                                                }
                                            }
                                        });
                                    }

                                } else {

                                    // An in-game deep link opens without any count check.
                                    callbackKit = callback;

                                    showDeepLink(close, callback);
                                }
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            com.zalvovan.Log.w(TAG, "wrong location.");
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            String err_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
                            String confirm_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));

                            builder.setMessage(err_msg + " [-5311101]");
                            builder.setNegativeButton(confirm_msg, null);
                            builder.create().show();
                        }

                        break;

                    case "/close":

                        // Dismissing the dialog also runs its dismiss listener, which sends the
                        // read report and restores the orientation.
                        if (noticeDialog != null) {
                            noticeDialog.dismiss();
                        }

                        // Resets the re-entry flag and the stored callback directly, because a
                        // dismissal alone does not pass through a wrapper's onClosed.
                        isCalledNotice = false;
                        callbackKit = null;

                        break;

                    case "/callback":

                        // Calls the wrapper from showNotice, which clears the show state and then
                        // forwards onClosed to the caller's listener; it does nothing when no
                        // direct show is pending.
                        if(savedListener != null) {
                            savedListener.onClosed();
                        }

                        break;

                    default:
                        com.zalvovan.Log.w(TAG, "undefined path.");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String err_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
                        String confirm_msg = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));

                        builder.setMessage(err_msg + " [-5310102]");
                        builder.setNegativeButton(confirm_msg, null);
                        builder.create().show();
                }
            }
        }
    }

    /**
     * Starts the "close" deep link first, if one was given, and then opens the notice through
     * requestLastSequence with a listener that turns dialog events into deep links. It sets
     * neither isCalledNotice nor savedListener.
     */
    public void showDeepLink(String close, final String callback) {

        if (!TextUtils.isEmpty(close)) {
            com.zalvovan.Log.d(TAG, "start close deeplink.");
            Uri uri = NoticeDeepLinkManager.getCloseUri(close);
            NoticeDeepLinkManager.startDeepLink(uri);
        }

        if (configuration == null) {
            configuration = new NoticeViewConfiguration.Builder()
                    .build();
        }

        requestLastSequence(configuration, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                com.zalvovan.Log.d(TAG, "onDeepLink Notice Opened");
            }

            @Override
            public void onClosed() {
                com.zalvovan.Log.d(TAG, "onDeepLink Notice Closed");

                // The callback deep link runs only when the dialog reports onClosed, so a notice
                // that fails to load never triggers it.
                if (!TextUtils.isEmpty(callback)) {
                    com.zalvovan.Log.d(TAG, "start callback deeplink.");
                    Uri uri = NoticeDeepLinkManager.getCallbackUri(callback);
                    NoticeDeepLinkManager.startDeepLink(uri);
                }

                isCalledNotice = false;
                callbackKit = null;
            }

            @Override
            public void onFailed() {
                com.zalvovan.Log.d(TAG, "onDeepLink Notice Failed");
            }

            @Override
            public void onRewarded() {
                com.zalvovan.Log.d(TAG, "onDeepLink Notice Rewarded");

                // A reward from the dialog is passed on as its own deep link, whatever callback
                // was given.
                Uri uri = NoticeDeepLinkManager.getRewardedUri();
                NoticeDeepLinkManager.startDeepLink(uri);
            }
        });
    }

    public String getCallback(){
        // Null until a "/show" deep link reaches the dialog path, and again after a close.
        return callbackKit;
    }

    public void setIsCalledNotice(boolean isCalledNotice){
        // Lets other code reset the re-entry flag; while it stays true, every direct show fails.
        this.isCalledNotice = isCalledNotice;
    }

    boolean isNewVersion(Context context)
    {
        // Returns true only when the stored version differs from VERSION and saves VERSION at
        // once, so repeated calls within the same version return false.
        boolean result = false;
        final String curVersion = VERSION;
        final String saveVersion = NoticeDataManager.getVersion(context);

        if(!saveVersion.equals(curVersion)) {
            NoticeDataManager.setVersion(context, curVersion);
            result = true;
        }

        return result;
    }


    /****************************************************************************************************
     * Method
     ****************************************************************************************************/
    private void showNotice(final int location, final NoticeViewConfiguration configuration,
                            final UIView.UIViewListener uiViewListener, boolean isRequestAtQueue) {
        // Handles a direct or queued show request: it rejects or queues it based on session
        // status, applies the intro gates, and finally asks for service data keys before the
        // dialog opens. The queued path reruns this method with isRequestAtQueue set to true.
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final SessionStatus status = sessionImpl.getStatus();
        final Activity activity = ActivityManager.getInstance().getActivity();

        // The wrapper clears savedListener, callbackKit and isCalledNotice on close, before
        // telling the caller, so that a new show can start from inside the caller's onClosed.
        // Other events are only forwarded.
        final UIView.UIViewListener listener = new UIView.UIViewListener()
        {
            @Override
            public void onOpened() {
                if(uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }

            @Override
            public void onClosed() {
                savedListener = null;
                callbackKit = null;
                isCalledNotice = false;

                if(uiViewListener != null) {
                    uiViewListener.onClosed();
                }
            }

            @Override
            public void onFailed() {
                if(uiViewListener != null) {
                    uiViewListener.onFailed();
                }
            }

            @Override
            public void onRewarded()
            {
                if(uiViewListener != null) {
                    uiViewListener.onRewarded();
                }
            }
        };

        // A queued rerun that still sees a status below INITIALIZED means initialization did not
        // succeed, so the caller gets onFailed on the UI thread and the flag is released.
        if (isRequestAtQueue == true && status.compare(SessionStatus.INITIALIZED) < 0) {
            com.zalvovan.Log.e(TAG, "Fail to get zalvovanS constants");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                }
            });

            isCalledNotice = false;
        } else if(isRequestAtQueue == false && isCalledNotice == true) {
            com.zalvovan.Log.e(TAG, "Already API called : showNotice");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                }
            });
        } else {
            // Set before any queueing, so that direct calls made while the session initializes are
            // rejected rather than queued twice.
            isCalledNotice = true;

            // NONE both queues the rerun and starts initialization; INITIALIZING only queues it,
            // since initialization is already running.
            if (SessionStatus.NONE == status) {
                com.zalvovan.Log.d(TAG, "session not initialized. waiting...");

                final Runnable job = new Runnable() {

                    @Override
                    public void run() {
                        showNotice(location, configuration, uiViewListener, true);
                    }

                };

                sessionImpl.getQueue().add(job);
                sessionImpl.initialize();
            } else if (SessionStatus.INITIALIZING == status) {
                com.zalvovan.Log.d(TAG, "session initialing.. waiting...");

                final Runnable job = new Runnable() {

                    @Override
                    public void run() {
                        showNotice(location, configuration, uiViewListener, true);
                    }

                };

                sessionImpl.getQueue().add(job);
            } else {

                // Only the intro location passes through the counter, date and count gates;
                // in-game goes straight to the key request in the last else.
                if(location == INTRO) {

                    // Same threshold rule as onUpdatedSession: default 3, kept when the value is
                    // empty, unparsable or negative.
                    String skipStr = SessionImpl.getInstance().getUrl("skipCount");
                    int skipCount = 3;

                    if (!TextUtils.isEmpty(skipStr)) {
                        try {
                            skipCount = Integer.parseInt(skipStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (skipCount < 0) {
                            skipCount = 3;
                        }
                    }

                    final Context context = ActivityManager.getInstance().getApplicationContext();
                    final long viewCount = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());

                    // The counter must be above the threshold; for example, with a threshold of 3
                    // a stored 3 is skipped and a stored 4 opens. A skip is reported as onClosed,
                    // not onFailed.
                    if (viewCount <= skipCount) {
                        com.zalvovan.Log.i(TAG, "skipped Notice. (" + viewCount + ")");

                        if(uiViewListener != null) {
                            uiViewListener.onClosed();
                        }

                        isCalledNotice = false;
                    } else {
                        String noticeUrl = sessionImpl.getUrl("noticeUrl");

                        // The stored value is compared with today's date as "yyyyMMdd" in the
                        // default locale; a match means the player chose to hide notices for
                        // today, and the show ends with onClosed.
                        String date = NoticeDataManager.loadTransactions(activity.getApplicationContext(), noticeUrl);

                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                        Date currentTime = new Date();
                        String dTime = mSimpleDateFormat.format(currentTime);

                        if (date.equals(dTime)) {
                            com.zalvovan.Log.i(TAG, "Not Show Today");

                            if(uiViewListener != null) {
                                uiViewListener.onClosed();
                            }

                            isCalledNotice = false;
                        } else {

                            // Uses the cached count when available: an rtnCode other than 0 or -1
                            // reports onFailed, and a count of zero reports onClosed without
                            // opening.
                            if (isInit == true) {
                                if (rtnCode != 0 && -1 != rtnCode) {

                                    if (uiViewListener != null) {
                                        uiViewListener.onFailed();
                                    }

                                    isCalledNotice = false;
                                } else {
                                    if (totalCount == 0) {
                                        if (uiViewListener != null) {
                                            uiViewListener.onClosed();
                                        }

                                        isCalledNotice = false;
                                    } else {

                                        // Saved before the request so that a "/callback" deep link
                                        // can close this show even before the dialog exists.
                                        savedListener = listener;

                                        requestLastSequence(configuration, listener);


                                    }
                                }

                            } else {
                                // 공지 카운트 요청
                                requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
                                    // Fresh-count path when the cache is not ready; it applies the
                                    // same rtnCode and count rules as the cached path, and local
                                    // variables shadow the fields, so the cache is not filled.
                                    @Override
                                    public void onReceive(Result result, String dataStr) {
                                        if (result.isSuccess() == true) {
                                            JSONObject dataJSON;
                                            try {
                                                dataJSON = new JSONObject(dataStr);

                                                int totalCount = dataJSON.optInt("totalCount");
                                                int rtnCode = dataJSON.optInt("rtnCode", -99);

                                                if (rtnCode != 0 && -1 != rtnCode) {

                                                    if (uiViewListener != null) {
                                                        uiViewListener.onFailed();
                                                    }

                                                    isCalledNotice = false;
                                                } else {
                                                    if (totalCount == 0) {
                                                        if (uiViewListener != null) {
                                                            uiViewListener.onClosed();
                                                        }

                                                        isCalledNotice = false;
                                                    } else {

                                                        savedListener = listener;

                                                        // 공지를 보여주기 전에 필요한 작업을 한다.
                                                        requestLastSequence(configuration, listener);

                                                    }
                                                }

                                            } catch (JSONException e) {
                                                // A reply that does not parse is reported as
                                                // onFailed and releases the flag, just like a failed
                                                // request.
                                                e.printStackTrace();

                                                if (uiViewListener != null) {
                                                    uiViewListener.onFailed();
                                                }

                                                isCalledNotice = false;
                                            }
                                        } else {
                                            com.zalvovan.Log.w(TAG, "Fail to get notice count : " + result.getMessage());

                                            if (uiViewListener != null) {
                                                uiViewListener.onFailed();
                                            }

                                            isCalledNotice = false;
                                        }
                                    }

                                });
                            }
                        }
                    }

                } else {

                    // In-game shows open without the skip, date or count checks.
                    savedListener = listener;

                    // 공지를 보여주기 전에 필요한 작업을 한다.
                    requestLastSequence(configuration, listener);
                }

            }
        }
    }

    /**
     * Appends "?newSeqs=" and the keys to the URL, but only when it has a host and the key list is
     * not empty. For example, keys [a, b] give url?newSeqs=a,b. A comma is written before each
     * entry after the first non-empty one, so [a, "", b] gives a,,b. Otherwise the URL comes back
     * unchanged.
     */
    private String setNewSequences(String url) {
        if (!TextUtils.isEmpty(url)) {
            String host = Uri.parse(url).getHost();

            if (!TextUtils.isEmpty(host) && serviceDataKeyList != null && serviceDataKeyList.size() != 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(url).append("?newSeqs=");

                boolean documentSeqsAppended = false;
                for (String keyPath : serviceDataKeyList) {
                    if (documentSeqsAppended == true) {
                        builder.append(",");
                    }
                    if (!TextUtils.isEmpty(keyPath)) {
                        builder.append(keyPath);
                        documentSeqsAppended = true;
                    }
                }

                url = builder.toString();
            }

        }
        return url;
    }

    /**
     * Opens the dialog itself. It builds the list URL as noticeUrl/gameCode/list with any service
     * data keys, then creates and shows the dialog on the main looper, because it may be called
     * from a Transfer reply or a network callback.
     */
    private void showNotice(final NoticeViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {

        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();

        final String noticeUrl = sessionImpl.getUrl("noticeUrl");
        final String gameCode = com.zalvovan.Configuration.getGameCode();

        final String url = setNewSequences(noticeUrl + "/" + gameCode + "/list");

        com.zalvovan.Log.v(TAG, "url :" + url);

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                int theme = com.zalvovan.Configuration.UIVIEW_DEFAULT_THEME;
                String gameInfoUrl = sessionImpl.getUrl("gameInfoUrl");

                // Rotation follows the sensor only when the configuration allows it; otherwise the
                // orientation saved at session creation is applied.
                if (configuration.isUseRotation()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    activity.setRequestedOrientation(savedOrientation);
                }

                // The listener passed in is the one given to requestLastSequence, so for direct
                // shows the dialog reports to the wrapper from showNotice.
                noticeDialog = new NoticeDialog(activity, theme, url, gameInfoUrl, configuration, uiViewListener);

                // 프로모션 뷰용 쿠키 설정.
                Map<String, String> cookies = SessionImpl.getInstance().getCookieForPromotionView();
                CookieHelper.setZalvovanCookies(activity, cookies);

                // 네트마블 공통 쿠키 설정.
                Map<String, String> commonCookies = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, commonCookies);

                // show noticeDialog
                noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestReadNotification();

                        ActivityManager.getInstance().getActivity().setRequestedOrientation(savedOrientation);

                        if(uiViewListener != null) {
                            savedUiViewListener = null;
                            savedNoticeViewConfiguration = null;
                        }
                    }
                });

                noticeDialog.show();
            }
        });
    }

    /****************************************************************************************************
     * Network
     ****************************************************************************************************/
    private void requestNoticeCount(HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener)
    {
        // Requests the notice count from the session's "webviewUrl" for the configured game code
        // and market; the JSON reply goes to the given listener.
        String url = SessionImpl.getInstance().getUrl("webviewUrl");
        String gameCode = com.zalvovan.Configuration.getGameCode();
        String market = com.zalvovan.Configuration.getMarket();
        NoticeNetwork.getNoticeCount(url, gameCode, market, httpAsyncTaskListener);

    }

    /**
     * Keys from the notification kit's last successful reply. They are used in the list URL and in
     * the read report, and are set to null once the read report succeeds.
     */
    private ArrayList<String> serviceDataKeyList;

    /****************************************************************************************************
     * Singleton
     ****************************************************************************************************/
    private static class NoticeHolder
    {
        /**
         * Created when NoticeHolder is first touched, which happens on the first getInstance call.
         */
        static final Notice instance = new Notice();
    }


    public static Notice getInstance()
    {
        return NoticeHolder.instance;
    }

    /****************************************************************************************************
     * ITransfer
     ****************************************************************************************************/
    @Override
    public String getKitName()
    {
        // Other kits address this kit by this name; onReceived matches it without regard to case.
        return KIT_NAME;
    }

    @Override
    public void onReceived(Transfer.TransferMessage message)
    {
        // Checks the message step by step and drops it with an error log at the first missing
        // field or wrong receiver; only the two notification actions are dispatched.
        com.zalvovan.Log.v(TAG, "onReceived : " + message);

        if(message == null)
        {
            com.zalvovan.Log.e(TAG, "message is null");
            return;
        }

        String sender = message.sender;
        if(TextUtils.isEmpty(sender))
        {
            com.zalvovan.Log.e(TAG, "sender is null or empty");
            return;
        }

        String receiver = message.receiver;
        if(TextUtils.isEmpty(receiver))
        {
            com.zalvovan.Log.e(TAG, "receiver is null or empty");
            return;
        }

        // Rejects messages meant for another kit; the sender is only required to be non-empty and
        // is not otherwise checked.
        if(receiver.equalsIgnoreCase(KIT_NAME) == false)
        {
            com.zalvovan.Log.e(TAG, "receiver is not " + KIT_NAME);
            return;
        }

        String action = message.action;
        if(TextUtils.isEmpty(action))
        {
            com.zalvovan.Log.e(TAG, "action is null or empty");
            return;
        }

        switch (action)
        {
            case NOTIFICATION_SERVICE_DATA_KEY_DETAILS :
                com.zalvovan.Log.v(TAG, "notification/serviceDataKey/details");
                parseNotificationServiceDataKeyDetails(message);
                break;
            case NOTIFICATION_READ:
                com.zalvovan.Log.v(TAG, "notification/read");
                parseNewNotificationRead(message);
                break;
            default:
                com.zalvovan.Log.e(TAG, "not impl");
                break;
        }
    }

    /**
     * Handles the key reply: a wrong request code drops the message without opening anything. A
     * failed result or missing data still opens the dialog, using whatever serviceDataKeyList held
     * before.
     */
    private void parseNotificationServiceDataKeyDetails(Transfer.TransferMessage message)
    {
        if(message == null)
        {
            com.zalvovan.Log.e(TAG, "message is null");
            return;
        }

        int requestCode = message.requestCode;
        if(LAST_SEQUENCE != requestCode)
        {
            com.zalvovan.Log.e(TAG, "requestCode not match");
            return;
        }

        int resultCode = message.resultCode;

        if(resultCode != 0)
        {
            com.zalvovan.Log.e(TAG, "result is not success " + resultCode);
            // Opens with the saved configuration and listener, so a failed key lookup does not
            // block the notice.
            showNotice(savedNoticeViewConfiguration, savedUiViewListener);
            return;
        }

        Bundle extraData = message.resultData;
        if(extraData == null)
        {
            com.zalvovan.Log.e(TAG, "extraData is null");
            showNotice(savedNoticeViewConfiguration, savedUiViewListener);
            return;
        }

        // Replaced by the reply's list, which is null when the key is absent; setNewSequences then
        // leaves the URL unchanged.
        serviceDataKeyList = extraData.getStringArrayList(SERVICE_DATA_KEYS);
        com.zalvovan.Log.d(TAG, "serviceDataKeyList : " + serviceDataKeyList);

        showNotice(savedNoticeViewConfiguration, savedUiViewListener);
    }

    /**
     * Handles the reply to the read report; only a success with the matching request code clears
     * the key list.
     */
    private void parseNewNotificationRead(Transfer.TransferMessage message)
    {
        if(message == null)
        {
            com.zalvovan.Log.e(TAG, "message is null");
            return;
        }

        int requestCode = message.requestCode;
        if(READ_NOTIFICATION != requestCode)
        {
            com.zalvovan.Log.e(TAG, "requestCode not match");
            return;
        }

        int resultCode = message.resultCode;

        if(resultCode != 0)
        {
            com.zalvovan.Log.e(TAG, "result is not success " + resultCode);
            return;
        }

        // Cleared so that the next list URL carries no keys until the notification kit supplies
        // new ones.
        serviceDataKeyList = null;

        com.zalvovan.Log.d(TAG, "success read");
    }

    /****************************************************************************************************
     * Request
     ****************************************************************************************************/
    private NoticeViewConfiguration savedNoticeViewConfiguration;
    /**
     * Written by requestLastSequence and read when the key reply arrives; the dismiss listener
     * sets them back to null.
     */
    private UIView.UIViewListener savedUiViewListener;

    private String KIT_NAME = "notice";
    /**
     * Request codes that tie each reply to its request; a reply carrying any other code is
     * ignored.
     */
    private final int LAST_SEQUENCE = 20161219;
    private final int READ_NOTIFICATION = 20161220;

    private final String NOTIFICATION_READ = "notification/read";
    private final String NOTIFICATION_SERVICE_DATA_KEY_DETAILS = "notification/serviceDataKey/details";
    private final String SERVICE_DATA_KEYS = "serviceDataKeys";

    /**
     * Saves the configuration and listener before sending because the reply arrives through
     * onReceived, which reads them back to open the dialog. The list URL then carries the keys
     * from a successful reply.
     */
    private void requestLastSequence(NoticeViewConfiguration configuration, UIView.UIViewListener uiViewListener)
    {
        savedNoticeViewConfiguration = configuration;
        savedUiViewListener = uiViewListener;

        Transfer.TransferMessage message = new Transfer.TransferMessage();
        message.sender = KIT_NAME;
        message.receiver = "notification";
        message.action = NOTIFICATION_SERVICE_DATA_KEY_DETAILS;
        message.requestCode = LAST_SEQUENCE;

        Bundle bundle = new Bundle();
        bundle.putString("serviceCode", KIT_NAME);

        message.requestParams = bundle;

        int result = Transfer.send(message);

        // A result of 0 means the message was sent, so the dialog waits for onReceived. Results 1,
        // 2 and 3 log a missing notification kit and fall through to default, and any other result
        // opens directly without the log.
        switch (result)
        {
            case 0 :
                break;
            case 1 :

            case 2 :
            case 3 :
                com.zalvovan.Log.w(TAG, "notificationKit not exist");
            default:
                showNotice(configuration, uiViewListener);
                break;
        }

    }

    private void requestReadNotification()
    {
        // Nothing is reported when no keys were received, so no message is sent after a failed or
        // empty key lookup.
        if(serviceDataKeyList == null || serviceDataKeyList.size() == 0)
        {
            com.zalvovan.Log.v(TAG, "serviceDataKeyList is null or empty");
            return;
        }

        Transfer.TransferMessage message = new Transfer.TransferMessage();
        message.sender = KIT_NAME;
        message.receiver = "notification";
        message.action = NOTIFICATION_READ;
        message.requestCode = READ_NOTIFICATION;

        Bundle bundle = new Bundle();
        bundle.putString("serviceCode", KIT_NAME);
        bundle.putStringArrayList(SERVICE_DATA_KEYS, serviceDataKeyList);

        message.requestParams = bundle;

        // The send result is not checked here; a success reply clears the key list in
        // parseNewNotificationRead.
        Transfer.send(message);
    }
}
