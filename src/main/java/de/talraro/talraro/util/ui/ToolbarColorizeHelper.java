package de.talraro.talraro.util.ui;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Tints the icons and the title of a toolbar: the navigation and overflow icons get the icon
 * colour, the menu item icons and the title get the action colour.
 */
public class ToolbarColorizeHelper {

    public static void colorizeToolbar(Toolbar toolbar, int iconColor, int actionColor, Activity activity) {
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            navigationIcon.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(navigationIcon);
        }

        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            toolbar.setOverflowIcon(overflowIcon);
        }

        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                item.getIcon().mutate().setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        toolbar.setTitleTextColor(actionColor);
    }
}
