package com.zalvovan;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

/**
 * The game's session: created once, then signed in.
 */
public class Session {
    private static final String TAG = "Session";

    public interface SignInListener {
        void onSignIn(Result result);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    private static Session instance;

    /**
     * Null until createSession().
     */
    public static Session getInstance() {
        return instance;
    }

    /**
     * Creates the session once, after the activity has been created.
     */
    public static void createSession() {
        Log.APICalled("void Session.createSession()", "");
        if (instance == null) {
            instance = new Session();
            SessionImpl.getInstance().onCreatedSession();
        }
    }

    public String getPlayerID() {
        return SessionImpl.getInstance().getPlayerID();
    }

    /**
     * Signs the player in, then connects the GooglePlus channel.
     */
    public void signIn(final SignInListener listener) {
        Log.APICalled("void Session.signIn()", "");
        SessionImpl.getInstance().signIn(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                if (result.isSuccess()) {
                    GooglePlus.connect(ActivityManager.getInstance().getApplicationContext());
                }
                listener.onSignIn(result);
            }
        });
    }

    /**
     * Only "GooglePlus" is a channel here: while connected it is disconnected with success.
     */
    public void disconnectFromChannel(String channel, DisconnectFromChannelListener listener) {
        Log.APICalled("void Session.disconnectFromChannel()", "channel : " + channel);
        if ("GooglePlus".equals(channel) && GooglePlus.disconnect()) {
            listener.onDisconnect(new Result(Result.SUCCESS, channel + " disconnected"));
        } else {
            Log.w(TAG, channel + " is not connected");
            listener.onDisconnect(new Result(Result.NOT_CONNECTED, channel + " is not connected"));
        }
    }
}
