// Plain stand-in for the Play Games sign-in service's GoogleApiClient (there is no Play Games
// service here to refuse): connect() always succeeds and reports onConnected(null) to the
// callbacks, posted on the main looper like a real asynchronous connect.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting, connected;

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        // nothing fails here, so the listener is never called
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        /**
         * Returns the client even when addApi was never called, where the real build() throws
         * IllegalArgumentException.
         */
        public GoogleApiClient build() {
            return client;
        }
    }

    public void connect() {
        if (connecting || connected)
            return;
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) // disconnected meanwhile
                    return;
                connecting = false;
                connected = true;
                for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks))
                    c.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
