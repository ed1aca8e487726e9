/*
 * Implements ButterKnife's ViewBinder for the splash activity: bind assigns the required splash
 * ImageView by id, failing if it is missing or has the wrong type, and unbind clears it again.
 */
package de.talraro.talraro;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class CINSplashScreenActivity$$ViewBinder<T extends CINSplashScreenActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.activity_splash_screen_image, "field 'splashImage'");
    target.splashImage = (ImageView) finder.castView(view, R.id.activity_splash_screen_image, "field 'splashImage'");
  }

  @Override
  public void unbind(T target) {
    target.splashImage = null;
  }
}
