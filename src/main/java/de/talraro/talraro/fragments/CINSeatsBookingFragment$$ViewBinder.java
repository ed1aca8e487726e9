/*
 * Connects the seat booking fragment's view fields to the views in its inflated layout, one field
 * per resource id. bind looks up each id in the given source and casts the view to the field's
 * type. unbind clears the same ten fields, so the fragment holds no views once its layout is gone.
 * bind must run before any of these fields are read, and after unbind they are null again.
 */
package de.talraro.talraro.fragments;

import android.view.View;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

public class CINSeatsBookingFragment$$ViewBinder<T extends de.talraro.talraro.fragments.CINSeatsBookingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a missing id makes the finder fail with the quoted field name in
    // its message instead of leaving the field null. The cast takes its type from the target
    // field.
    view = finder.findRequiredView(source, R.id.completeProgress, "field 'completeProgress'");
    target.completeProgress = finder.castView(view, R.id.completeProgress, "field 'completeProgress'");
    view = finder.findRequiredView(source, R.id.seat_booking_fragment_progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.seat_booking_fragment_progressbar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.seat_booking_fragment_lamp, "field 'lampImageView'");
    target.lampImageView = finder.castView(view, R.id.seat_booking_fragment_lamp, "field 'lampImageView'");
    view = finder.findRequiredView(source, R.id.seatContainer, "field 'mZoomableLayout'");
    target.mZoomableLayout = finder.castView(view, R.id.seatContainer, "field 'mZoomableLayout'");
    view = finder.findRequiredView(source, R.id.seat_booking_fragment_booked_seats_cost, "field 'price'");
    target.price = finder.castView(view, R.id.seat_booking_fragment_booked_seats_cost, "field 'price'");
    view = finder.findRequiredView(source, R.id.seat_booking_fragment_booked_seats_count, "field 'seatsCountView'");
    target.seatsCountView = finder.castView(view, R.id.seat_booking_fragment_booked_seats_count, "field 'seatsCountView'");
    view = finder.findRequiredView(source, R.id.seat_booking_fragment_zoom_view, "field 'zoomView'");
    target.zoomView = finder.castView(view, R.id.seat_booking_fragment_zoom_view, "field 'zoomView'");
    view = finder.findRequiredView(source, R.id.seat_booking_fragment_choose_seats_button, "field 'chooseSeatsButton'");
    target.chooseSeatsButton = finder.castView(view, R.id.seat_booking_fragment_choose_seats_button, "field 'chooseSeatsButton'");
    view = finder.findRequiredView(source, R.id.seat_booking_footer_container, "field 'footerContainer'");
    target.footerContainer = finder.castView(view, R.id.seat_booking_footer_container, "field 'footerContainer'");
    view = finder.findRequiredView(source, R.id.seat_booking_fragment_tarif_button, "field 'openTarifsButton'");
    target.openTarifsButton = finder.castView(view, R.id.seat_booking_fragment_tarif_button, "field 'openTarifsButton'");
  }

  /**
   * Sets every field bound above back to null, in the same order, so views of a discarded layout
   * are not kept alive through the fragment.
   */
  @Override public void unbind(T target) {
    target.completeProgress = null;
    target.mProgressBar = null;
    target.lampImageView = null;
    target.mZoomableLayout = null;
    target.price = null;
    target.seatsCountView = null;
    target.zoomView = null;
    target.chooseSeatsButton = null;
    target.footerContainer = null;
    target.openTarifsButton = null;
  }
}
