/*
 * Receives opened pushes (action ACTION_PUSH_OPENED, the push's extras in the intent) and hands them
 * to CINPushManager.handlePush. While user notifications are switched off (during a payment) no
 * notification is shown, so an opened push is ignored then.
 */
package de.talraro.talraro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

public class CINPushReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_OPENED = "com.urbanairship.push.OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!UAirship.shared().getPushManager().getUserNotificationsEnabled()) {
            return;
        }

        Bundle pushBundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        CINPushManager.handlePush(new PushMessage(pushBundle));
    }
}
