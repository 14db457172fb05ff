/* Stand-in for Google Play services (stubs/play-services-wearable, see README): an in-process data layer. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Connecting always succeeds: the data layer runs in this process. */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient mClient;

        public Builder(Context context) {
            mClient = new GoogleApiClient(context);
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mClient.mCallbacks.add(callbacks);
            return this;
        }

        /**
         * The listener is dropped, so onConnectionFailed is never called; the real client reports
         * connection failures to it.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
    private volatile boolean mConnected;

    private GoogleApiClient(Context context) {
        mContext = context;
        Wearable.join(context);
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        mConnected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callbacks : mCallbacks) {
                    if (mConnected) {
                        callbacks.onConnected(null);
                    }
                }
            }
        });
    }

    /**
     * Ignores the timeout and always succeeds, where the real client blocks and can return a
     * failed or timed-out result.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        mConnected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
