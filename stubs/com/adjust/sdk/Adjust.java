/*
 * Stand-in for the Adjust SDK class Adjust, written for this project from its callers. Nothing is
 * sent anywhere: each call is only written to the log (android.util.Log, tag "Adjust").
 */
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {

    private static final String TAG = "Adjust";

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "start: app token " + config.mAppToken + ", environment " + config.mEnvironment);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "event " + event.mEventToken + " " + event.mCallbackParameters);
    }
}
