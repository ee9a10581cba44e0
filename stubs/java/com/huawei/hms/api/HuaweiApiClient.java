// Stand-in for Huawei HMS 2's HuaweiApiClient (legacy push client): no HMS here. connect() records the
// connection and answers ConnectionCallbacks.onConnected on the main thread.
package com.huawei.hms.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HuaweiApiClient {
    private ConnectionCallbacks connectionCallbacks;
    private boolean connected;

    private HuaweiApiClient() {
    }

    /**
     * Unlike HMS, which connects to its service asynchronously and can fail, this connect never
     * fails, and isConnected is already true when it returns.
     */
    public void connect() {
        connected = true;
        final ConnectionCallbacks callbacks = connectionCallbacks;
        if (callbacks == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onConnected();
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final HuaweiApiClient client = new HuaweiApiClient();

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks = callbacks;
            return this;
        }

        /** Connecting never fails here, so the listener is not kept. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public HuaweiApiClient build() {
            return client;
        }
    }
}
