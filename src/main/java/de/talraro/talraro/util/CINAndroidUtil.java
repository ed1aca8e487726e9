/*
 * Static helpers that hide the soft keyboard and read the display size of an activity's window.
 */
package de.talraro.talraro.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CINAndroidUtil {

    public static void hideKeyboard(View view) {
        // The view's window token selects the window whose keyboard is hidden; flags 0 adds no
        // hide conditions.
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getDisplayWidth(Activity activity) {
        return getDisplaySize(activity).x;
    }

    public static int getDisplayHeight(Activity activity) {
        return getDisplaySize(activity).y;
    }

    private static Point getDisplaySize(Activity activity) {
        Point size = new Point();
        // getSize fills the Point in pixels; each public getter runs a fresh query.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
