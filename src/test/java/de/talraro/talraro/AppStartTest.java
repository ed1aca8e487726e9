/*
 * Starts the app through AppTestSupport.startApp, which goes from the launcher splash activity to
 * the main activity it starts, and checks the main screen. The test counts three tabs, checks the
 * map tab's label, and then checks that the pager has created each page's fragment after switching
 * to the map page.
 */
package de.talraro.talraro;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import de.talraro.talraro.fragments.CINCinemaBrowserFragment;
import de.talraro.talraro.fragments.CINMapFragment;
import de.talraro.talraro.fragments.CINMovieBrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's start: launcher activity, splash, main activity with its three pages. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void launcherReachesTheMainActivityWithItsPages() {
        CINAppMainActivity main = startApp();
        // startApp sets this static flag once the main activity is running.
        assertTrue(CINApplication.isMainActivityLaunched);
        assertNotNull(CINApplication.getFragmentManager());
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Karte", tabs.getTabAt(CINAppMainActivity.kVIEWPAGER_ITEM_MAP).getText().toString());
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CINMovieBrowserFragment));
        // The map page is switched to first, and the looper then runs for 200 ms so that the pager
        // creates the fragments for its pages.
        pager.setCurrentItem(CINAppMainActivity.kVIEWPAGER_ITEM_MAP);
        idleFor(200);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CINMapFragment));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CINCinemaBrowserFragment));
    }
}
