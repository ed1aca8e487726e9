/*
 * Feeds a two-page ViewPager for a movie's ratings: page 0 takes the user's own rating and page 1
 * shows the average. Both fragments are created once in the constructor, each with its rating
 * already set. getItem returns those same instances by position, and the titles sit in a parallel
 * list at matching indexes.
 */
package de.talraro.talraro.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.talraro.talraro.R;
import de.talraro.talraro.model.CINMovieRating;
import de.talraro.talraro.util.ui.CINResources;

import java.util.ArrayList;

public class CINMovieDetailRatingPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must equal the number of entries added to both lists, because getItem and getPageTitle index
     * them directly. A larger value would throw IndexOutOfBoundsException.
     */
    private static final int NUM_PAGES = 2;
    private ArrayList<Fragment> mPages = new ArrayList<>(NUM_PAGES);
    private ArrayList<String> mPageTitles = new ArrayList<>(NUM_PAGES);

    public CINMovieDetailRatingPagerAdapter(FragmentManager fragmentManager,
                                            CINMovieRating userRating, CINMovieRating averageRating) {
        super(fragmentManager);
        mPageTitles.add(CINResources.getStringResource(R.string.fragment_rating_user_rating_title));
        mPageTitles.add(CINResources.getStringResource(R.string.fragment_rating_overall_rating_title));

        CINMovieDetailUserRatingFragment userRatingFragment = new CINMovieDetailUserRatingFragment();
        userRatingFragment.setCurrentRating(userRating);
        CINMovieDetailOverallRatingFragment overallRatingFragment = new CINMovieDetailOverallRatingFragment();
        overallRatingFragment.setCurrentRating(averageRating);
        // The order of adding defines the positions, user rating at 0 and overall rating at 1,
        // matching the title order above.
        mPages.add(userRatingFragment);
        mPages.add(overallRatingFragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mPages.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageTitles.get(position);
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
