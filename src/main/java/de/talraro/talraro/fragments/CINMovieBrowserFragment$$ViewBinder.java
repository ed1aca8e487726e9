/*
 * Wires the browser fragment's four view fields to the views in its inflated layout, and clears
 * them again. bind finds each view by id as a required view and casts it to the field's widget
 * type, passing the field name as the description for lookup or cast failures. unbind sets the
 * same four fields to null so the target no longer holds the views.
 */
package de.talraro.talraro.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

public class CINMovieBrowserFragment$$ViewBinder<T extends de.talraro.talraro.fragments.CINMovieBrowserFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.layout_moviebrowser_listview, "field 'mMovieListView'");
    target.mMovieListView = (ListView) finder.castView(view, R.id.layout_moviebrowser_listview, "field 'mMovieListView'");
    view = (View) finder.findRequiredView(source, R.id.layout_moviebrowser_title, "field 'mMovieBrowserTitle'");
    target.mMovieBrowserTitle = (TextView) finder.castView(view, R.id.layout_moviebrowser_title, "field 'mMovieBrowserTitle'");
    view = (View) finder.findRequiredView(source, R.id.layout_moviebrowser_activity_indicator, "field 'mActivityIndicator'");
    target.mActivityIndicator = (ProgressBar) finder.castView(view, R.id.layout_moviebrowser_activity_indicator, "field 'mActivityIndicator'");
    view = (View) finder.findRequiredView(source, R.id.layout_moviebrowser_no_results_message, "field 'mNoResultsMessage'");
    target.mNoResultsMessage = (TextView) finder.castView(view, R.id.layout_moviebrowser_no_results_message, "field 'mNoResultsMessage'");
  }

  @Override public void unbind(T target) {
    target.mMovieListView = null;
    target.mMovieBrowserTitle = null;
    target.mActivityIndicator = null;
    target.mNoResultsMessage = null;
  }
}
