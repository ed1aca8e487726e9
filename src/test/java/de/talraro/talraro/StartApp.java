/*
 * Starts the app at a fixed device location, idles three seconds and prints what the resulting
 * activity shows: its class, toolbar title, each tab with a marker on the selected one, and the
 * visible texts of the current pager page. It then draws the window's decor view into an ARGB
 * bitmap and writes it as a PNG file.
 */
package de.talraro.talraro;

import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the app from its launcher activity, against the backend stand-in, through the
 * splash to the screen it lands on, which it prints and draws to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        // Set before startApp, so the location is already in place when the activity comes up.
        setDeviceLocation(52.52, 13.405);
        CINAppMainActivity main = startApp();
        idleFor(3000);
        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Toolbar title: " + ((TextView) main.findViewById(R.id.toolbar_title)).getText());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (shown)" : ""));
        }
        ViewPager pager = main.findViewById(R.id.viewPager);
        System.out.println("The page lists:");
        // Prints the pager child at the current item's index and every visible text below it, all
        // at the same two-space indent.
        printTexts(pager.getChildAt(pager.getCurrentItem()), "  ");
        View root = main.getWindow().getDecorView();
        // Width and height are clamped to at least 1 because Bitmap.createBitmap throws on a zero
        // size, which a decor view that has not been laid out would give.
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        File file = new File("target/screenshots/start.png");
        // Creates target/screenshots when it is absent; the result of mkdirs is ignored, so an
        // existing directory is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is passed, but PNG is lossless and the quality value has no effect on
            // it.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first and prints each visible TextView with non-empty text. A view that
     * is not VISIBLE is skipped together with its whole subtree.
     */
    private static void printTexts(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
