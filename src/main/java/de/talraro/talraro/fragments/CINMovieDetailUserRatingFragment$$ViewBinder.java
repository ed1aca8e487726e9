/*
 * Wires the user-rating fragment's views. bind stores the required rating text view and the five
 * star buttons in the fragment's fields, and unbind clears both fields.
 */
package de.talraro.talraro.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

public class CINMovieDetailUserRatingFragment$$ViewBinder<T extends de.talraro.talraro.fragments.CINMovieDetailUserRatingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_user_rating_text, "field 'mRatingText'");
    target.mRatingText = finder.castView(view, R.id.layout_user_rating_text, "field 'mRatingText'");
    // The order star1 to star5 matters: the fragment treats the button at index i as rating i+1
    // when drawing active and inactive icons.
    target.mButtons = finder.listOf(
        finder.<ImageButton>findRequiredView(source, R.id.layout_cinema_user_rating_star1, "field 'mButtons'"), 
        finder.<ImageButton>findRequiredView(source, R.id.layout_cinema_user_rating_star2, "field 'mButtons'"), 
        finder.<ImageButton>findRequiredView(source, R.id.layout_cinema_user_rating_star3, "field 'mButtons'"), 
        finder.<ImageButton>findRequiredView(source, R.id.layout_cinema_user_rating_star4, "field 'mButtons'"), 
        finder.<ImageButton>findRequiredView(source, R.id.layout_cinema_user_rating_star5, "field 'mButtons'")
    );
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields releases the view references once the fragment's view is gone.
    target.mRatingText = null;
    target.mButtons = null;
  }
}
