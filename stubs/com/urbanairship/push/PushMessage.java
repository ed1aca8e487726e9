/*
 * Stand-in for the Urban Airship SDK class PushMessage, written for this project from its callers:
 * a push made from the Bundle of its extras. The alert text is the extra EXTRA_ALERT.
 */
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    /** Stand-in: the extra that holds the alert text. */
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Bundle mPushBundle;

    public PushMessage(Bundle pushBundle) {
        mPushBundle = pushBundle;
    }

    public String getAlert() {
        return mPushBundle.getString(EXTRA_ALERT);
    }

    public Bundle getPushBundle() {
        return mPushBundle;
    }
}
