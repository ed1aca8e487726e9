/*
 * The application: keeps the application context for static access (stored first thing in onCreate,
 * because static initializers of other classes read it), the one CINFragmentManager of the main
 * activity, the log wrapper and the push switch. onCreate also sets the device id and starts the
 * Facebook, Adjust and Urban Airship SDKs.
 */
package de.talraro.talraro;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.facebook.FacebookSdk;
import com.urbanairship.UAirship;

import de.talraro.talraro.util.CINGlobal;
import de.talraro.talraro.util.PushUtils;

import java.util.UUID;

public class CINApplication extends Application {

    /**
     * Usable from class-init time and from any thread.
     */
    public static final Logger logger = new Logger();

    /**
     * True while CINAppMainActivity exists (set in its onCreate, cleared in its onDestroy).
     */
    public static boolean isMainActivityLaunched = false;

    private static final String PREFERENCES_NAME = "CINApplication";
    private static final String DEVICE_ID_KEY = "kANDROID_DEVICE_ID";

    private static Context sContext;
    private static CINFragmentManager sFragmentManager;

    @Override
    public void onCreate() {
        sContext = getApplicationContext();
        super.onCreate();

        CINGlobal.kANDROID_DEVICE_ID = readDeviceId();

        FacebookSdk.sdkInitialize(this);
        Adjust.onCreate(new AdjustConfig(this, CINEventsTracker.ADJUST_SDK_APP_TOKEN, AdjustConfig.ENVIRONMENT_SANDBOX));

        UAirship.takeOff(this);
        UAirship.shared().getPushManager().setNotificationFactory(PushUtils.getCustomNotificationFactory());
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
    }

    public static Context getContext() {
        return sContext;
    }

    public static CINFragmentManager getFragmentManager() {
        return sFragmentManager;
    }

    public static void setFragmentManager(CINFragmentManager fragmentManager) {
        sFragmentManager = fragmentManager;
    }

    public static LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(sContext);
    }

    /**
     * Display size in px.
     */
    public static Point getScreenSize() {
        WindowManager windowManager = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Switches the user notifications of Urban Airship on or off (off while a payment runs).
     */
    public static void setPushNotificationsIsActive(boolean isActive) {
        UAirship.shared().getPushManager().setUserNotificationsEnabled(isActive);
    }

    /**
     * Settings.Secure.ANDROID_ID, or a random UUID kept in the preferences when there is none.
     */
    private String readDeviceId() {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            deviceId = preferences.getString(DEVICE_ID_KEY, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                preferences.edit().putString(DEVICE_ID_KEY, deviceId).apply();
            }
        }
        return deviceId;
    }

    /**
     * Writes to android.util.Log with a fixed tag; a null message is logged as "null".
     */
    public static class Logger {
        private static final String TAG = "talraro";

        public void i(String message) {
            Log.i(TAG, String.valueOf(message));
        }

        public void e(String message) {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
