/*
 * Assigns the four views of CINTutorialActivity marked by ButterKnife, and clears them again. bind
 * looks up each view by its ID in source, casts it to the field's type and stores it on the
 * target; findRequiredView fails with a message naming the field when a view is missing. unbind
 * sets all four fields back to null.
 */
package de.talraro.talraro;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

public class CINTutorialActivity$$ViewBinder<T extends CINTutorialActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_tutorial_view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.activity_tutorial_view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.activity_tutorial_next_button, "field 'nextButton'");
    target.nextButton = finder.castView(view, R.id.activity_tutorial_next_button, "field 'nextButton'");
    view = finder.findRequiredView(source, R.id.activity_tutorial_clear_button, "field 'clearButton'");
    target.clearButton = finder.castView(view, R.id.activity_tutorial_clear_button, "field 'clearButton'");
    view = finder.findRequiredView(source, R.id.activity_tutorial_pager_indicator, "field 'circlePageIndicator'");
    target.circlePageIndicator = finder.castView(view, R.id.activity_tutorial_pager_indicator, "field 'circlePageIndicator'");
  }

  @Override public void unbind(T target) {
    // Dropping the references lets the views be collected once the activity is unbound.
    target.viewPager = null;
    target.nextButton = null;
    target.clearButton = null;
    target.circlePageIndicator = null;
  }
}
