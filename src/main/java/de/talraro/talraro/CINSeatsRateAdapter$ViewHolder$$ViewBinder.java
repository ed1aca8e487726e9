/*
 * Implements ButterKnife's ViewBinder for the seat-rate row holder. bind looks up each annotated
 * view by id in the row and assigns it to the matching package-private field. unbind clears the
 * fields again.
 */
package de.talraro.talraro;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CINSeatsRateAdapter$ViewHolder$$ViewBinder<T extends CINSeatsRateAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with a message naming the field if the id is missing from the row,
    // and castView does the same when the view has the wrong type.
    view = (View) finder.findRequiredView(source, R.id.layout_seats_rate_decrease_button, "field 'decreaseBtn'");
    target.decreaseBtn = (ImageView) finder.castView(view, R.id.layout_seats_rate_decrease_button, "field 'decreaseBtn'");
    view = (View) finder.findRequiredView(source, R.id.layout_seats_rate_increase_button, "field 'increaseBtn'");
    target.increaseBtn = (ImageView) finder.castView(view, R.id.layout_seats_rate_increase_button, "field 'increaseBtn'");
    view = (View) finder.findRequiredView(source, R.id.layout_seats_rate_icon, "field 'rateIcon'");
    target.rateIcon = (ImageView) finder.castView(view, R.id.layout_seats_rate_icon, "field 'rateIcon'");
    view = (View) finder.findRequiredView(source, R.id.layout_seats_rate_title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.layout_seats_rate_title, "field 'title'");
    view = (View) finder.findRequiredView(source, R.id.layout_seats_rate_tickets_count, "field 'ticketsCount'");
    target.ticketsCount = (TextView) finder.castView(view, R.id.layout_seats_rate_tickets_count, "field 'ticketsCount'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field drops the holder's references to the row views.
    target.decreaseBtn = null;
    target.increaseBtn = null;
    target.rateIcon = null;
    target.title = null;
    target.ticketsCount = null;
  }
}
