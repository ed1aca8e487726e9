/*
 * Stores app-wide flags in a private preferences file. The first-launch flag reads true until
 * setFirstLaunchApp(false) is called, because true is the default for a missing key.
 */
package de.talraro.talraro.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import de.talraro.talraro.CINApplication;

public class CommonPreferenceUtil {

    private static final String PREFERENCES_NAME = "CommonPreferences";

    private static final String KEY_FIRST_LAUNCH_APP = "firstLaunchApp";

    private static SharedPreferences getPreferences() {
        return CINApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFirstLaunchApp() {
        return getPreferences().getBoolean(KEY_FIRST_LAUNCH_APP, true);
    }

    public static void setFirstLaunchApp(boolean firstLaunchApp) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        getPreferences().edit().putBoolean(KEY_FIRST_LAUNCH_APP, firstLaunchApp).apply();
    }
}
