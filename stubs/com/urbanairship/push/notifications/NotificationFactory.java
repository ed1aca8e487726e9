/*
 * Stand-in for the Urban Airship SDK class NotificationFactory, written for this project. No push
 * is delivered here, so no notification is ever built.
 */
package com.urbanairship.push.notifications;

import android.content.Context;

public abstract class NotificationFactory {

    private final Context mContext;

    public NotificationFactory(Context context) {
        mContext = context;
    }
}
