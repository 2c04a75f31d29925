/*
 * Stand-in for Google Play services' API client, not the real sign-in service: connect()
 * succeeds at once and disconnect() ends the connection.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

    private final List<Api<?>> apis;
    private boolean connected;

    private GoogleApiClient(List<Api<?>> apis) {
        this.apis = apis;
    }

    /**
     * Connects at once, unlike Play services, whose connect() is asynchronous and reports the
     * result to connection callbacks later.
     */
    public void connect() {
        connected = true;
        Log.i(TAG, "connected " + apis);
    }

    public void disconnect() {
        connected = false;
        Log.i(TAG, "disconnected");
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final List<Api<?>> apis = new ArrayList<Api<?>>();

        public Builder(Context context) {
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
