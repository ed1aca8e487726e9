/*
 * Wires the overall-rating fragment's views. bind looks up each required view by id in the source
 * through ButterKnife's Finder, casts it, and stores it in the fragment's package-visible field.
 * unbind clears the same fields.
 */
package de.talraro.talraro.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

public class CINMovieDetailOverallRatingFragment$$ViewBinder<T extends de.talraro.talraro.fragments.CINMovieDetailOverallRatingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in the source. The quoted field name is used only
    // in that failure message.
    view = finder.findRequiredView(source, R.id.layout_overall_rating_stars_container, "field 'mStarsContainer'");
    target.mStarsContainer = finder.castView(view, R.id.layout_overall_rating_stars_container, "field 'mStarsContainer'");
    view = finder.findRequiredView(source, R.id.layout_overall_rating_text_num_ratings, "field 'mTvNumRatings'");
    target.mTvNumRatings = finder.castView(view, R.id.layout_overall_rating_text_num_ratings, "field 'mTvNumRatings'");
    view = finder.findRequiredView(source, R.id.layout_overall_rating_label, "field 'mTvRatingLabel'");
    target.mTvRatingLabel = finder.castView(view, R.id.layout_overall_rating_label, "field 'mTvRatingLabel'");
    view = finder.findRequiredView(source, R.id.layout_overall_rating_info, "field 'mTvRatingText'");
    target.mTvRatingText = finder.castView(view, R.id.layout_overall_rating_info, "field 'mTvRatingText'");
    // The star ids are collected in order star1 to star5, so list index 0 is the first star. The
    // fragment relies on this order when it lights stars from left to right.
    target.mStarViews = finder.listOf(
        finder.<ImageView>findRequiredView(source, R.id.layout_cinema_overall_rating_star1, "field 'mStarViews'"), 
        finder.<ImageView>findRequiredView(source, R.id.layout_cinema_overall_rating_star2, "field 'mStarViews'"), 
        finder.<ImageView>findRequiredView(source, R.id.layout_cinema_overall_rating_star3, "field 'mStarViews'"), 
        finder.<ImageView>findRequiredView(source, R.id.layout_cinema_overall_rating_star4, "field 'mStarViews'"), 
        finder.<ImageView>findRequiredView(source, R.id.layout_cinema_overall_rating_star5, "field 'mStarViews'")
    );
  }

  @Override
  public void unbind(T target) {
    // Dropping the view references lets the fragment outlive its view hierarchy without holding
    // destroyed views.
    target.mStarsContainer = null;
    target.mTvNumRatings = null;
    target.mTvRatingLabel = null;
    target.mTvRatingText = null;
    target.mStarViews = null;
  }
}
