/*
 * Keeps its own stack of overlay fragments on top of the main view pager and keeps the toolbar,
 * tab bar and options menu in step with whichever fragment is on top. pushFragment and popFragment
 * add or remove the fragment in the support FragmentManager and then refresh title, colors, icon
 * and menu from the new top fragment. When the stack is empty, the toolbar falls back to the
 * current view pager page and the tab bar is shown again. buyTicketAction takes a different route:
 * it tears down all overlays at once and returns to the map page.
 */
package de.talraro.talraro;

import android.graphics.Typeface;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import de.talraro.talraro.fragments.CINAbstractFragment;
import de.talraro.talraro.fragments.CINCinemaBrowserFragment;
import de.talraro.talraro.fragments.CINMapFragment;
import de.talraro.talraro.fragments.CINMovieBrowserFragment;
import de.talraro.talraro.fragments.CINTicketBuyFragment;
import de.talraro.talraro.util.ui.CINResources;

import java.util.List;
import java.util.Stack;

public class CINFragmentManager {
    /**
     * Top of stack is the visible overlay; an empty stack means the view pager content is showing
     * and the toolbar shows the burger icon.
     */
    private Stack<CINAbstractFragment> mBackStack;

    private CINAppMainActivity mParentActivity;
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TabLayout mTabLayout;
    private Typeface mapFont;

    public CINFragmentManager(CINAppMainActivity parentActivity, Toolbar toolbar, TabLayout tabLayout) {
        mParentActivity = parentActivity;
        mToolbar = toolbar;

        mBackStack =  new Stack<>();
        mTabLayout = tabLayout;

        // Cached title view, looked up once through the toolbar passed to the constructor.
        mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
    }

    public void pushFragment(CINAbstractFragment fragment) {
        // Zero animations mean only the default fade transition is used.
        push(fragment, 0, 0);
    }

    public void pushFragment(CINAbstractFragment fragment, int enterAnimation, int exitAnimation) {
        push(fragment, enterAnimation, exitAnimation);
    }

    /**
     * A push is silently ignored when the current top fragment refuses overlays, so callers cannot
     * assume the fragment was shown.
     */
    private void push(CINAbstractFragment fragment, int enterAnimation, int exitAnimation) {
        CINAbstractFragment topFragment;
        if(mBackStack.empty()) topFragment = null;
        else topFragment = mBackStack.peek();

        if(topFragment == null || topFragment.canBeOverlaid()) {
            if(fragment.hideSoftKeyboardOnInit()) mParentActivity.hideSoftKeyboard();

            mBackStack.push(fragment);

            FragmentTransaction ft = mParentActivity.getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Custom animations are applied only when both ids are non-zero; passing one id alone
            // has no effect.
            if(enterAnimation != 0 && exitAnimation != 0) ft.setCustomAnimations(enterAnimation, exitAnimation);
            ft.add(R.id.main_fragment_container, fragment).commitAllowingStateLoss();

            //handle toolbar visibility (show/hide) and setting menu for new top fragment / pop fragment
            if(fragment.invalidateOptionsMenu()) mParentActivity.invalidateOptionsMenu();

            //handle toolbar title
            setNewTitleOnToolbar(fragment);

            //handle color of the complete toolbar
            pushNewToolbarColors(fragment);

            //handle toolbar (burger vs back arrow)
            setToolbarIcon();

            //hide tab bar
            mTabLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setToolbarIcon() {
        // Empty stack selects the drawer icon (false), otherwise the back arrow (true).
        if(mBackStack.empty()) {
            mParentActivity.setToolbarIcon(false);
        } else {
            mParentActivity.setToolbarIcon(true);
        }
    }

    public void disableToolbarIcon() {
        mParentActivity.disableDrawerIndacator();
    }

    public void hideToolbarTitle() {
        mToolbarTitle.setText("");
    }

    public void showToolbarTitle() {
        CINAbstractFragment fragment = getTopFragment();
        if(fragment != null && fragment.getTitle() != null) {
            mToolbarTitle.setText(fragment.getTitle());
        }
    }

    public void animateBuyTicketToolbarTitleAppearing(AlphaAnimation animation) {
        // Each call prepends seven spaces to whatever title is already set, so repeated calls keep
        // widening the padding.
        mToolbarTitle.setText("       " + mToolbarTitle.getText());
        mToolbarTitle.startAnimation(animation);
    }

    public boolean popFragment() {
        return pop(0, 0);
    }

    public boolean popFragment(int enterAnimation, int exitAnimation) {
        return pop(enterAnimation, exitAnimation);
    }

    /**
     * Returns true only if a fragment was removed, so callers can fall back to their own back
     * handling on false.
     */
    public boolean pop(int enterAnimation, int exitAnimation) {
        boolean handled = false;

        if(!mBackStack.empty()) {
            CINAbstractFragment fragment = mBackStack.pop();

            // Checked right after removing the fragment, so popping the last overlay brings the
            // tab bar back.
            if(mBackStack.empty()) {
                mTabLayout.setVisibility(View.VISIBLE);
            }

            FragmentTransaction ft = mParentActivity.getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            if(enterAnimation != 0 && exitAnimation != 0) ft.setCustomAnimations(enterAnimation, exitAnimation);
            ft.remove(fragment).commitAllowingStateLoss();

            //handle toolbar visibility (show/hide) and setting menu for new top fragment / pop fragment
            mParentActivity.invalidateOptionsMenu();

            // Null when the stack is now empty, which the title and color helpers treat as "back
            // to the view pager".
            CINAbstractFragment newTopFragment = getTopFragment();

            //handle toolbar title
            setNewTitleOnToolbar(newTopFragment);

            //handle color of the complete toolbar
            popToNewToolbarColor(newTopFragment);

            //handle toolbar (burger vs back arrow)
            setToolbarIcon();

            handled = true;
        }

        return handled;
    }

    public void setMapTitle() {
        // The span covers the whole string, from 0 to its length, so the entire map title takes
        // the pink gradient start color.
        Spannable word = new SpannableString(CINResources.getStringResource(R.string.activity_main_map_title));
        word.setSpan(new ForegroundColorSpan(CINApplication.getContext().getResources()
                .getColor(R.color.talraro_background_gradient_pink_start)), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) mToolbar.findViewById(R.id.toolbar_title)).setText(word);
    }

    /**
     * Removes every fragment except the map, movie browser, cinema browser and ticket buy
     * fragments, then removes buyFragment in its own animated transaction. Afterwards it clears
     * the overlay stack and lands on the map tab with the drawer open.
     */
    public void buyTicketAction(final Fragment buyFragment) {
        FragmentManager fragmentManager = mParentActivity.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        for(Fragment fragment : fragments) {
            if(fragment != null && !(fragment instanceof CINMapFragment)
                    && !(fragment instanceof CINMovieBrowserFragment)
                    && !(fragment instanceof CINCinemaBrowserFragment)
                    && !(fragment instanceof CINTicketBuyFragment)) {
                ft.remove(fragment);
            }
        }

        ft.commit();
        // Forces the bulk removal to finish before the animated removal of buyFragment is started.
        fragmentManager.executePendingTransactions();

        FragmentTransaction buyTicketTransaction = fragmentManager.beginTransaction();
        buyTicketTransaction.setCustomAnimations(R.anim.buy_ticket_animation, R.anim.buy_ticket_animation);

        buyTicketTransaction.remove(buyFragment).commit();

        // The stack is cleared without per-fragment pops, because the fragments were already
        // removed by the transactions above.
        mBackStack.clear();

        if (mParentActivity.mViewPager.getCurrentItem() == CINAppMainActivity.kVIEWPAGER_ITEM_MAP) {
            //handle toolbar title
            setMapTitle();

            //handle color of the complete toolbar
            mParentActivity.animateToolbarColorToCurrentViewPagerColor();

            mParentActivity.setToolbarIconColorToCurrentViewPagerColor();
        } else {
            // Selecting the map tab presumably lets the pager-change handling set title and
            // colors; the other branch sets them by hand because no tab change would occur.
            mParentActivity.mTabLayout.getTabAt(CINAppMainActivity.kVIEWPAGER_ITEM_MAP).select();
        }

        mTabLayout.setVisibility(View.VISIBLE);

        mParentActivity.invalidateOptionsMenu();

        //handle toolbar (burger vs back arrow)
        setToolbarIcon();

        //force open drawer menu
        mParentActivity.openDrawerMenu();
    }

    /**
     * A null fragment or one without a title falls back to the pager: the map page gets the
     * colored map title and any other page gets an empty title.
     */
    public void setNewTitleOnToolbar(CINAbstractFragment fragment) {
        if(fragment != null && fragment.getTitle() != null) {
            mToolbarTitle.setText(fragment.getTitle());
        } else {

            if (mParentActivity.mViewPager.getCurrentItem() == CINAppMainActivity.kVIEWPAGER_ITEM_MAP) {
                CINApplication.getFragmentManager().setMapTitle();
            } else {
                mToolbarTitle.setText("");
            }
        }
    }

    /**
     * Defers the color change by posting to a Handler bound to the calling thread's Looper, so it
     * runs after the current message finishes. The toolbar background changes only if the fragment
     * provides a color, while icon colors are handled separately by setToolbarColors.
     */
    public void pushNewToolbarColors(final CINAbstractFragment fragment) {
        //set new toolbar colors
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                //handle color of the complete toolbar
                Integer newToolbarColor = fragment.getToolbarBackgroundColor();
                if (newToolbarColor != null) {
                    mParentActivity.animateToolbarToColor(newToolbarColor);
                }

                setToolbarColors(fragment);
            }
        });
    }

    /**
     * A null fragment means the stack is empty, so both background and icons return to the current
     * pager page's color. A fragment without a background color leaves the toolbar unchanged.
     */
    public void popToNewToolbarColor(final CINAbstractFragment fragment) {
        if(fragment == null) {
            mParentActivity.animateToolbarColorToCurrentViewPagerColor();
            mParentActivity.setToolbarIconColorToCurrentViewPagerColor();
        } else {
            if(fragment.getToolbarBackgroundColor() != null) {
                mParentActivity.animateToolbarToColor(fragment.getToolbarBackgroundColor());
                setToolbarColors(fragment);

                setToolbarColors(fragment);
            }
        }
    }

    /**
     * Does nothing without an icon color. Example: icon = cyan and action = null gives both icons
     * and actions cyan; icon = null and action = pink changes nothing.
     */
    private void setToolbarColors(final CINAbstractFragment fragment) {
        Integer newToolbarIconColor = fragment.getToolbarIconColor();
        Integer newToolbarActionColor = fragment.getToolbarActionColor();

        if (newToolbarIconColor != null) {
            //Covers the case where action color is not set
            if (newToolbarActionColor == null) {
                newToolbarActionColor = newToolbarIconColor;
            }

            mParentActivity.setToolbarIconColor(newToolbarIconColor, newToolbarActionColor);
        }
    }

    public CINAbstractFragment getTopFragment() {
        // Returns null instead of throwing when the stack is empty.
        return mBackStack != null && !mBackStack.empty() ? mBackStack.peek() : null;
    }

    public void clearFragmentManager() {
        // Ends when popFragment returns false on an empty stack, so every overlay is removed
        // regardless of how many pops each pass performs.
        while(popFragment()) {
            popFragment();
        }
    }
}
