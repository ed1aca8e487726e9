/*
 * Stand-in for the Urban Airship SDK class PushManager, written for this project. It keeps the
 * user-notifications switch (off at first) and the notification factory; no push is delivered here.
 */
package com.urbanairship.push;

import com.urbanairship.push.notifications.NotificationFactory;

public class PushManager {

    private boolean mUserNotificationsEnabled;
    private NotificationFactory mNotificationFactory;

    public PushManager() {
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        mUserNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return mUserNotificationsEnabled;
    }

    public void setNotificationFactory(NotificationFactory factory) {
        mNotificationFactory = factory;
    }

    public NotificationFactory getNotificationFactory() {
        return mNotificationFactory;
    }
}
