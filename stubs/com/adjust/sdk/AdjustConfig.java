/*
 * Stand-in for the Adjust SDK class AdjustConfig, written for this project: the app token and
 * environment the tracker is started with.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    final String mAppToken;
    final String mEnvironment;

    public AdjustConfig(Context context, String appToken, String environment) {
        mAppToken = appToken;
        mEnvironment = environment;
    }
}
