/*
 * Builds the Urban Airship notification factory for push messages. It uses one drawable as both
 * the small and the large icon and sets a transparent accent colour. On Lollipop (API 21) and
 * later a dedicated push icon is chosen; older versions use the launcher icon.
 */
package de.talraro.talraro.util;

import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.R;

public class PushUtils {

    public static DefaultNotificationFactory getCustomNotificationFactory() {
        DefaultNotificationFactory customFactory = new DefaultNotificationFactory(CINApplication.getContext());

        customFactory.setSmallIconId(getNotificationIcon());
        // Receives the same resource id as the small icon.
        customFactory.setLargeIcon(getNotificationIcon());
        customFactory.setColor(ContextCompat.getColor(CINApplication.getContext(), android.R.color.transparent));

        return customFactory;
    }

    private static int getNotificationIcon() {
        // From Lollipop on, notification small icons are drawn as white silhouettes, which is why
        // a separate icon is used there.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_push : R.drawable.ic_launcher;
    }
}
