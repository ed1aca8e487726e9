/*
 * Binds the rate fragment's exit button and rate list to their layout views, and clears both when
 * unbound. CINSeatsRateFragment calls this through ButterKnife.bind in onCreateView, before either
 * field is used.
 */
package de.talraro.talraro.fragments;

import android.view.View;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

public class CINSeatsRateFragment$$ViewBinder<T extends de.talraro.talraro.fragments.CINSeatsRateFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_seats_rate_exit_btn, "field 'exitButton'");
    target.exitButton = finder.castView(view, R.id.layout_seats_rate_exit_btn, "field 'exitButton'");
    view = finder.findRequiredView(source, R.id.layout_seats_rate_rec_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.layout_seats_rate_rec_view, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.exitButton = null;
    target.recyclerView = null;
  }
}
