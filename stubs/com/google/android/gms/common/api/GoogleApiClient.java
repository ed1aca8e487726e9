/*
 * Stand-in for the Google Play services class GoogleApiClient, written for this project from its
 * callers. connect() always succeeds: onConnected(null) is posted to the main thread.
 * disconnect() also drops what was registered through the client (see addDisconnectAction).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context mContext;
        private final List<Api> mApis = new ArrayList<>();
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        /**
         * Kept but never called: connect() here always succeeds, while the real client calls these
         * listeners with a ConnectionResult when a connection fails.
         */
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context mContext;
    /**
     * The added APIs are kept but not used, so connecting here does not depend on which APIs were
     * added.
     */
    private final List<Api> mApis;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final List<Runnable> mDisconnectActions = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = new ArrayList<>(builder.mApis);
        mConnectionCallbacks = new ArrayList<>(builder.mConnectionCallbacks);
        mFailedListeners = new ArrayList<>(builder.mFailedListeners);
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<>(mConnectionCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
        for (Runnable action : mDisconnectActions) {
            action.run();
        }
        mDisconnectActions.clear();
    }

    /**
     * Stand-in plumbing (not an SDK member): the fused location stand-in registers here how to
     * drop its LocationManager listeners when the client disconnects.
     */
    public void addDisconnectAction(Runnable action) {
        mDisconnectActions.add(action);
    }
}
