package com.zalvovan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvovan.full2016.GGUnityPlayerActivity;
import com.zalvovan.server.GameServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game as its Unity scripts would: the activity from the manifest, pointed at the
 * stand-in game server, then the session.
 */
public final class TestGame {
    /** One server for the test JVM; the SDK's state lives as long. */
    public static final GameServer server = startServer();

    private static GameServer startServer() {
        try {
            return new GameServer();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static GGUnityPlayerActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.zalvovan.full2016")
                .applicationInfo.metaData.putString("zalvovan.serverUrl", server.getUrl());
        return Robolectric.buildActivity(GGUnityPlayerActivity.class).setup().get();
    }

    /** Creates the session and signs in, waiting for the answer. */
    public static Result signIn() {
        final Result[] result = new Result[1];
        Session.createSession();
        Session.getInstance().signIn(new Session.SignInListener() {
            @Override
            public void onSignIn(Result signedIn) {
                result[0] = signedIn;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Runs the main looper until condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
