/*
 * Wires the views of the movie detail layout to the annotated fields of the movie detail fragment
 * and clears them again. bind resolves fourteen ids against the source view in order, and unbind
 * sets the same fourteen fields to null. The fragment calls ButterKnife.bind in onCreateView, and
 * that call reaches this binder. So every field below is filled before the fragment's own view
 * setup reads it.
 */
package de.talraro.talraro.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import de.talraro.talraro.R;

/**
 * T is bounded by the fragment type, so bind and unbind can write its package-visible fields
 * directly.
 */
public class CINMovieDetailFragment$$ViewBinder<T extends CINMovieDetailFragment>
        implements ButterKnife.ViewBinder<T> {
    /**
     * A missing id makes findRequiredView throw with the quoted field description, so the layout
     * must contain all fourteen ids. castView also throws when a view's class does not fit its
     * field, for example if the rating pager id did not belong to a ViewPager.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.layout_movie_detail_fragment_text_description_info, "field 'mTvDescription'");
        target.mTvDescription = finder.castView(view, R.id.layout_movie_detail_fragment_text_description_info, "field 'mTvDescription'");
        view = finder.findRequiredView(source, R.id.layout_movie_detail_fragment_text_screening_start, "field 'mTvStartDate'");
        target.mTvStartDate = finder.castView(view, R.id.layout_movie_detail_fragment_text_screening_start, "field 'mTvStartDate'");
        view = finder.findRequiredView(source, R.id.layout_movie_detail_fragment_text_screening_duration, "field 'mTvDuration'");
        target.mTvDuration = finder.castView(view, R.id.layout_movie_detail_fragment_text_screening_duration, "field 'mTvDuration'");
        view = finder.findRequiredView(source, R.id.layout_movie_detail_fragment_text_screening_genre, "field 'mTvGenre'");
        target.mTvGenre = finder.castView(view, R.id.layout_movie_detail_fragment_text_screening_genre, "field 'mTvGenre'");
        view = finder.findRequiredView(source, R.id.layout_movie_detail_fragment_container_director, "field 'mContainerDirector'");
        target.mContainerDirector = finder.castView(view, R.id.layout_movie_detail_fragment_container_director, "field 'mContainerDirector'");
        view = finder.findRequiredView(source, R.id.layout_movie_detail_fragment_container_screenplay, "field 'mContainerScreenplay'");
        target.mContainerScreenplay = finder.castView(view, R.id.layout_movie_detail_fragment_container_screenplay, "field 'mContainerScreenplay'");
        view = finder.findRequiredView(source, R.id.layout_movie_detail_fragment_container_cast, "field 'mContainerCast'");
        target.mContainerCast = finder.castView(view, R.id.layout_movie_detail_fragment_container_cast, "field 'mContainerCast'");
        // The three divider fields are typed as plain View, so the found view is stored directly
        // with no cast.
        view = finder.findRequiredView(source, R.id.layout_movie_detail_fragment_divider_director, "field 'mDividerDirector'");
        target.mDividerDirector = view;
        view = finder.findRequiredView(source, R.id.layout_movie_detail_fragment_divider_screenplay, "field 'mDividerScreenplay'");
        target.mDividerScreenplay = view;
        view = finder.findRequiredView(source, R.id.layout_movie_detail_fragment_divider_cast, "field 'mDividerCast'");
        target.mDividerCast = view;
        view = finder.findRequiredView(source, R.id.layout_movie_detail_fragment_viewPager_rating, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.layout_movie_detail_fragment_viewPager_rating, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.layout_movie_detail_fragment_viewPager_indicator, "field 'mViewPagerIndicator'");
        target.mViewPagerIndicator = finder.castView(view, R.id.layout_movie_detail_fragment_viewPager_indicator, "field 'mViewPagerIndicator'");
        view = finder.findRequiredView(source, R.id.layout_movie_detail_fragment_viewPager_progressbar, "field 'mViewPagerProgressBar'");
        target.mViewPagerProgressBar = finder.castView(view, R.id.layout_movie_detail_fragment_viewPager_progressbar, "field 'mViewPagerProgressBar'");
        view = finder.findRequiredView(source, R.id.layout_movie_detail_fragment_text_more_button, "field 'mReadMoreButton'");
        target.mReadMoreButton = finder.castView(view, R.id.layout_movie_detail_fragment_text_more_button, "field 'mReadMoreButton'");
    }

    /**
     * Clearing every field drops the fragment's references to the old view tree. From here until
     * bind runs again the fields are null, so any code that touches them in that window would get
     * null.
     */
    @Override
    public void unbind(T target) {
        target.mTvDescription = null;
        target.mTvStartDate = null;
        target.mTvDuration = null;
        target.mTvGenre = null;
        target.mContainerDirector = null;
        target.mContainerScreenplay = null;
        target.mContainerCast = null;
        target.mDividerDirector = null;
        target.mDividerScreenplay = null;
        target.mDividerCast = null;
        target.mViewPager = null;
        target.mViewPagerIndicator = null;
        target.mViewPagerProgressBar = null;
        target.mReadMoreButton = null;
    }
}
