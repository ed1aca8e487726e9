/*
 * Stand-in for the Urban Airship SDK class UAirship, written for this project. takeOff makes the
 * shared instance with a fresh PushManager; shared() before takeOff throws IllegalStateException.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship sShared;

    private final Application mApplication;
    private final PushManager mPushManager;

    private UAirship(Application application) {
        mApplication = application;
        mPushManager = new PushManager();
    }

    public static void takeOff(Application application) {
        sShared = new UAirship(application);
    }

    public static UAirship shared() {
        if (sShared == null) {
            throw new IllegalStateException("UAirship.takeOff was not called");
        }
        return sShared;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }
}
