/*
 * Connects the four view fields of CINCinemaBrowserFragment to views inside an inflated layout for
 * ButterKnife and clears them again. bind must run before the fragment uses any of these fields,
 * and unbind sets each one back to null.
 */
package de.talraro.talraro.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

public class CINCinemaBrowserFragment$$ViewBinder<T extends de.talraro.talraro.fragments.CINCinemaBrowserFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // source, so a layout missing any of these ids stops binding at that view.
    view = finder.findRequiredView(source, R.id.layout_cinemabrowser_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.layout_cinemabrowser_listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.layout_cinemabrowser_divider, "field 'mDivider'");
    // The divider is kept as a plain View, so no cast is needed.
    target.mDivider = view;
    view = finder.findRequiredView(source, R.id.layout_cinemabrowser_statecontainer, "field 'mCategoryContainer'");
    target.mCategoryContainer = finder.castView(view, R.id.layout_cinemabrowser_statecontainer, "field 'mCategoryContainer'");
    view = finder.findRequiredView(source, R.id.layout_cinemabrowser_progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.layout_cinemabrowser_progressbar, "field 'mProgressBar'");
  }

  @Override
  public void unbind(T target) {
    target.mListView = null;
    target.mDivider = null;
    target.mCategoryContainer = null;
    target.mProgressBar = null;
  }
}
