/*
 * Stand-in for the Facebook SDK class FacebookSdk, written for this project. sdkInitialize keeps the
 * application context, where the stand-in stores the current AccessToken.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context sContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
    }

    static Context getContext() {
        return sContext;
    }
}
