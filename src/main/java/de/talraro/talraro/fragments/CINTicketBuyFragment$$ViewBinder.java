/*
 * Connects a ticket-purchase fragment to the views of its layout and disconnects it again. The
 * bind method looks up each layout view by resource id, casts it and stores it in a field of the
 * fragment. The unbind method clears those same fields afterwards. Both methods touch the same set
 * of fields, so any field added to or removed from one must be changed in the other.
 */
package de.talraro.talraro.fragments;

import android.view.View;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

/**
 * The bound type T may be the fragment or a subclass of it. Fields are written directly from this
 * class, so each of them must be visible within this package.
 */
public class CINTicketBuyFragment$$ViewBinder<T extends CINTicketBuyFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder decides how source is searched, for example a view that holds the inflated layout.
   * Each field is filled by two calls. findRequiredView looks the id up and throws if no view is
   * found. castView then converts the view to the field's declared type. The quoted text names the
   * field in the error message, so a failure points at the field whose view is missing or of the
   * wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; only the cast result is kept in the target.
    View view;
    // Lookups run in declaration order and stop at the first failure. If, say, the fifth id is
    // missing, the first four fields are already set and the rest stay untouched.
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.fragment_ticket_buy_progressbar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_progressbar_button, "field 'mProgressBarButton'");
    target.mProgressBarButton = finder.castView(view, R.id.fragment_ticket_buy_progressbar_button, "field 'mProgressBarButton'");
    view = finder.findRequiredView(source, R.id.completeProgress, "field 'completeProgress'");
    target.completeProgress = finder.castView(view, R.id.completeProgress, "field 'completeProgress'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_tickets_count, "field 'ticketsCountView'");
    target.ticketsCountView = finder.castView(view, R.id.fragment_ticket_buy_tickets_count, "field 'ticketsCountView'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_tickets_price, "field 'ticketsPriceView'");
    target.ticketsPriceView = finder.castView(view, R.id.fragment_ticket_buy_tickets_price, "field 'ticketsPriceView'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_service_fee_value, "field 'serviceFeeView'");
    target.serviceFeeView = finder.castView(view, R.id.fragment_ticket_buy_service_fee_value, "field 'serviceFeeView'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_total_price_value, "field 'totalPriceView'");
    target.totalPriceView = finder.castView(view, R.id.fragment_ticket_buy_total_price_value, "field 'totalPriceView'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_cinema, "field 'cinemaView'");
    target.cinemaView = finder.castView(view, R.id.fragment_ticket_buy_cinema, "field 'cinemaView'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_date, "field 'dateView'");
    target.dateView = finder.castView(view, R.id.fragment_ticket_buy_date, "field 'dateView'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.fragment_ticket_buy_time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_tickets_fee, "field 'feeView'");
    target.feeView = finder.castView(view, R.id.fragment_ticket_buy_tickets_fee, "field 'feeView'");
    // The field name is spelled bluredBackground both here and in the error text, so it must match
    // the fragment's field exactly.
    view = finder.findRequiredView(source, R.id.layout_ticket_buy_fragment_background_image_view, "field 'bluredBackground'");
    target.bluredBackground = finder.castView(view, R.id.layout_ticket_buy_fragment_background_image_view, "field 'bluredBackground'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_privacy_policy, "field 'privacyInfoView'");
    target.privacyInfoView = finder.castView(view, R.id.fragment_ticket_buy_privacy_policy, "field 'privacyInfoView'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_payment_method_action, "field 'paymentAction'");
    target.paymentAction = finder.castView(view, R.id.fragment_ticket_buy_payment_method_action, "field 'paymentAction'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_payment_method_redeem_action, "field 'redeemAction'");
    target.redeemAction = finder.castView(view, R.id.fragment_ticket_buy_payment_method_redeem_action, "field 'redeemAction'");
    // The login container and the book button container are separate fields. The fragment can show
    // or hide each one on its own.
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_login_container, "field 'loginContainer'");
    target.loginContainer = finder.castView(view, R.id.fragment_ticket_buy_login_container, "field 'loginContainer'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_book_button_container, "field 'bookContainer'");
    target.bookContainer = finder.castView(view, R.id.fragment_ticket_buy_book_button_container, "field 'bookContainer'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_login_button, "field 'loginButton'");
    target.loginButton = finder.castView(view, R.id.fragment_ticket_buy_login_button, "field 'loginButton'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_facebook_button, "field 'facebookButton'");
    target.facebookButton = finder.castView(view, R.id.fragment_ticket_buy_facebook_button, "field 'facebookButton'");
    // The cast type comes from the field's declaration. If the layout uses a different widget
    // class for this id, castView throws rather than assigning.
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_redeem_voucher_code, "field 'voucherCode'");
    target.voucherCode = finder.castView(view, R.id.fragment_ticket_buy_redeem_voucher_code, "field 'voucherCode'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_payment_method_redeem_voucher, "field 'voucherAmount'");
    target.voucherAmount = finder.castView(view, R.id.fragment_ticket_buy_payment_method_redeem_voucher, "field 'voucherAmount'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_payment_method_select, "field 'paymentMethodTitle'");
    target.paymentMethodTitle = finder.castView(view, R.id.fragment_ticket_buy_payment_method_select, "field 'paymentMethodTitle'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_book_button, "field 'bookButton'");
    target.bookButton = finder.castView(view, R.id.fragment_ticket_buy_book_button, "field 'bookButton'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_cancel_button, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.fragment_ticket_buy_cancel_button, "field 'cancelButton'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_tickets_footer, "field 'footer'");
    target.footer = finder.castView(view, R.id.fragment_ticket_buy_tickets_footer, "field 'footer'");
    view = finder.findRequiredView(source, R.id.fragment_ticket_buy_facebook_button_custom, "field 'facebookButtonCustom'");
    target.facebookButtonCustom = finder.castView(view, R.id.fragment_ticket_buy_facebook_button_custom, "field 'facebookButtonCustom'");
    // This is the last of the 27 assignments. A new view needs its own lookup, cast and matching
    // null line in unbind.
    view = finder.findRequiredView(source, R.id.layout_user_ticket_buy_scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.layout_user_ticket_buy_scrollView, "field 'scrollView'");
  }

  /**
   * Sets every field from bind back to null so the fragment stops holding its views once they are
   * no longer used. Calling it before bind, or twice, only writes nulls again.
   */
  @Override public void unbind(T target) {
    target.mProgressBar = null;
    target.mProgressBarButton = null;
    target.completeProgress = null;
    target.ticketsCountView = null;
    target.ticketsPriceView = null;
    target.serviceFeeView = null;
    target.totalPriceView = null;
    target.cinemaView = null;
    target.dateView = null;
    target.timeView = null;
    target.feeView = null;
    target.bluredBackground = null;
    target.privacyInfoView = null;
    target.paymentAction = null;
    target.redeemAction = null;
    target.loginContainer = null;
    target.bookContainer = null;
    target.loginButton = null;
    target.facebookButton = null;
    target.voucherCode = null;
    target.voucherAmount = null;
    target.paymentMethodTitle = null;
    target.bookButton = null;
    target.cancelButton = null;
    target.footer = null;
    target.facebookButtonCustom = null;
    // Together with the lines above, this clears all 27 fields, one for each assignment in bind.
    target.scrollView = null;
  }
}
