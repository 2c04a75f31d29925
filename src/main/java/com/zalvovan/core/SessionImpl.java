/*
 * Runs the session's lifecycle. initialize() fetches the server's constants, and signIn() waits
 * for them by queueing itself, then posts the stored player ID and keeps the one returned. The
 * status moves NONE, INITIALIZING, INITIALIZED, SIGNED; a failed fetch sets it back to NONE so a
 * later call can retry. Kits in the list, starting with Notice from the constructor, are told when
 * the session is created, initialized and signed, and findKit lets other code address them by
 * name. Both HTTP callbacks, and the queued jobs run inside one, arrive on the main thread.
 */
package com.zalvovan.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.Notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session behind Session: the server's constants, the signed-in player and the UIView kits
 * that are told of each step.
 */
public class SessionImpl {
    private static final String TAG = "SessionImpl";

    /** Notice's locations start here. */
    private static final int NOTICE_LOCATION_BASE = 100;
    private static final int NOTICE_LOCATION_MAX = 199;

    private static final String PREFERENCES = "zalvovan.session";
    private static final String PLAYER_ID = "playerID";
    /**
     * The keys copied from the constants answer into urls. signIn reads signInUrl, and
     * NoticeDialog reads noticeUrl.
     */
    private static final String[] CONSTANTS = {"noticeUrl", "webviewUrl", "gameInfoUrl", "skipCount", "signInUrl"};

    private static final SessionImpl instance = new SessionImpl();

    /**
     * Written in the HTTP callbacks on the main thread; volatile makes each write visible to any
     * thread that reads it.
     */
    private volatile SessionStatus status = SessionStatus.NONE;
    /**
     * Drained by initialize()'s callback. A job added while the drain runs is still polled in the
     * same loop.
     */
    private final Queue<Runnable> queue = new ConcurrentLinkedQueue<Runnable>();
    private final Map<String, String> urls = new HashMap<String, String>();
    private final List<IUIView> kits = new ArrayList<IUIView>();
    private String playerID;

    /**
     * Notice gets the location range 100 to 199 and becomes the first kit, so it hears every
     * session event sent below.
     */
    private SessionImpl() {
        Notice notice = Notice.getInstance();
        notice.setLocation(NOTICE_LOCATION_BASE, NOTICE_LOCATION_MAX);
        kits.add(notice);
    }

    public static SessionImpl getInstance() {
        return instance;
    }

    public SessionStatus getStatus() {
        return status;
    }

    /**
     * Jobs waiting for initialize(); each runs once it ends, whether it succeeded or not.
     */
    public Queue<Runnable> getQueue() {
        return queue;
    }

    public List<IUIView> getKits() {
        return kits;
    }

    /**
     * The running kit whose name is name, ignoring case, or null.
     */
    public ITransfer findKit(String name) {
        for (IUIView kit : kits) {
            // Only kits that also implement ITransfer can match. The first in list order wins, so
            // two kits with one name resolve to the earlier one, and a null name matches nothing.
            if (kit instanceof ITransfer && ((ITransfer) kit).getKitName().equalsIgnoreCase(name)) {
                return (ITransfer) kit;
            }
        }
        return null;
    }

    /**
     * A constant fetched by initialize(), or null.
     */
    public String getUrl(String key) {
        // Null before initialize() succeeds, and for any key the server left out.
        return urls.get(key);
    }

    public String getPlayerID() {
        return playerID;
    }

    public Map<String, String> getCookieForPromotionView() {
        Map<String, String> cookies = new HashMap<String, String>();
        // playerID is null until a sign-in succeeds, and then so is this cookie's value.
        cookies.put("NS_UserKey", playerID);
        return cookies;
    }

    public Map<String, String> getCommonCookies() {
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("NS_GameCode", ConfigurationImpl.getInstance().getGameCode());
        cookies.put("NS_Market", ConfigurationImpl.getInstance().getMarket());
        return cookies;
    }

    public void onCreatedSession() {
        // Session.createSession calls this only when it creates the session.
        for (IUIView kit : kits) {
            kit.onCreatedSession();
        }
    }

    /**
     * Fetches the server's constants: NONE to INITIALIZING, then INITIALIZED, or NONE again on
     * failure. Either way the queued jobs run after it.
     */
    public void initialize() {
        // Returns while a fetch is running or after one succeeded, so at most one request runs at
        // a time. Jobs queued meanwhile wait for the running fetch.
        if (status != SessionStatus.NONE) {
            return;
        }
        status = SessionStatus.INITIALIZING;

        // Built as <serverUrl>/constants?gameCode=<gameCode>; a missing meta-data value is
        // concatenated as the text "null".
        String url = ConfigurationImpl.getInstance().getServerUrl() + "/constants?gameCode="
                + ConfigurationImpl.getInstance().getGameCode();
        new HttpAsyncTask("GET", url, null).execute(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                // Reset first, so every failure path ends at NONE and a later initialize() can
                // retry. Only an answer that parses sets INITIALIZED.
                status = SessionStatus.NONE;
                if (result.isSuccess()) {
                    try {
                        JSONObject constants = new JSONObject(body);
                        for (String key : CONSTANTS) {
                            // optString with a null fallback stores null for a key missing from
                            // the answer.
                            urls.put(key, constants.optString(key, null));
                        }
                        status = SessionStatus.INITIALIZED;
                    } catch (JSONException e) {
                        Log.e(TAG, "constants are not valid: " + e);
                    }
                } else {
                    Log.e(TAG, "Fail to get constants: " + result.getMessage());
                }

                // Kits hear onInitializedSession only on success and before the queued jobs, so a
                // queued signIn runs after the kits know the constants.
                if (status == SessionStatus.INITIALIZED) {
                    for (IUIView kit : kits) {
                        kit.onInitializedSession();
                    }
                }

                // Jobs run after a failure too, so every waiting caller hears back. A queued
                // signIn then sees a status below INITIALIZED and reports NETWORK_ERROR instead of
                // queueing again.
                Runnable job;
                while ((job = queue.poll()) != null) {
                    job.run();
                }
            }
        });
    }

    /**
     * Signs the player in once the constants are there, sending the player ID kept on the device
     * (none the first time) and keeping the one that the server answers.
     */
    public void signIn(final HttpAsyncTask.HttpAsyncTaskListener listener) {
        // NONE or INITIALIZING defers the call until initialize() ends. SIGNED is past
        // INITIALIZED, so signing in again sends a new request.
        if (status.compare(SessionStatus.INITIALIZED) < 0) {
            queue.add(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the job runs, because the fetch may have failed. In that
                    // case the listener hears an error, and the job does not queue itself again.
                    if (status.compare(SessionStatus.INITIALIZED) < 0) {
                        listener.onReceive(new Result(Result.NETWORK_ERROR, "session not initialized"), null);
                    } else {
                        signIn(listener);
                    }
                }
            });
            // Starts the fetch, or does nothing when one is already running; in that case the
            // running fetch's end drains this job.
            initialize();
            return;
        }

        final SharedPreferences preferences = ActivityManager.getInstance().getApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String body;
        try {
            // The body is {"playerID": <stored ID>}, using the getString default when nothing has
            // been stored yet.
            body = new JSONObject().put(PLAYER_ID, preferences.getString(PLAYER_ID, "")).toString();
        } catch (JSONException e) {
            // Rethrown unchecked so signIn need not declare JSONException.
            throw new IllegalStateException(e);
        }

        // When the server left signInUrl out, this URL is null. Opening it then throws inside
        // HttpAsyncTask, and the listener gets NETWORK_ERROR.
        new HttpAsyncTask("POST", getUrl("signInUrl"), body).execute(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String answer) {
                if (result.isSuccess()) {
                    try {
                        // A 2xx answer without a playerID becomes INVALID_RESPONSE. Then nothing
                        // is stored, and the status stays as it was.
                        playerID = new JSONObject(answer).getString(PLAYER_ID);
                        // Saved with apply(), which does not wait for the write; the next sign-in
                        // sends this ID.
                        preferences.edit().putString(PLAYER_ID, playerID).apply();
                        // The status is set and the kits are told before the caller's listener
                        // runs.
                        status = SessionStatus.SIGNED;
                        for (IUIView kit : kits) {
                            kit.onSignedSession();
                        }
                    } catch (JSONException e) {
                        result = new Result(Result.INVALID_RESPONSE, e.toString());
                    }
                }
                // Reached on success and on failure alike. The answer is passed on unchanged even
                // when the result was replaced.
                listener.onReceive(result, answer);
            }
        });
    }
}
