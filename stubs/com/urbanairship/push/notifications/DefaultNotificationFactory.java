/*
 * Stand-in for the Urban Airship SDK class DefaultNotificationFactory, written for this project from
 * its callers: it keeps the icons and colour set on it.
 */
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory extends NotificationFactory {

    private int mSmallIconId;
    private int mLargeIcon;
    private int mColor;

    public DefaultNotificationFactory(Context context) {
        super(context);
    }

    public void setSmallIconId(int smallIconId) {
        mSmallIconId = smallIconId;
    }

    public void setLargeIcon(int largeIcon) {
        mLargeIcon = largeIcon;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
