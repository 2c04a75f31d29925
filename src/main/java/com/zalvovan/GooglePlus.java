package com.zalvovan;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * The GooglePlus channel: a Google API client for the games' achievements.
 */
public class GooglePlus {
    private static GoogleApiClient client;

    /**
     * Null until the session first signs in.
     */
    public static GoogleApiClient getGoogleAPIClient() {
        return client;
    }

    static void connect(Context context) {
        if (client == null) {
            client = new GoogleApiClient.Builder(context).addApi(Games.API).build();
        }
        client.connect();
    }

    /**
     * False when there was no connected client.
     */
    static boolean disconnect() {
        if (client == null || !client.isConnected()) {
            return false;
        }
        client.disconnect();
        return true;
    }
}
