/*
 * Drives the ticket purchase end to end through the real screens under Robolectric. It signs in
 * through CINUserAPIClient, walks the cinemas tab to a show picker, chooses seats and tariffs,
 * signs in or up inside the purchase, pays and redeems vouchers, all against the server that
 * AppTestSupport holds as `server`. The current screen is always the fragment manager's top
 * fragment. Every step goes through click(), idle() or waitFor(), which advance the paused main
 * looper so posted work and network callbacks run. A payment method is handed to the purchase by
 * posting kPAYMENT_METHOD_RECEIVED on the default EventBus.
 */
package de.talraro.talraro;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braintreepayments.api.BraintreePaymentActivity;
import com.braintreepayments.api.models.PayPalAccountNonce;

import de.greenrobot.event.EventBus;
import de.talraro.talraro.api.CINBookingApiClient;
import de.talraro.talraro.api.CINUserAPIClient;
import de.talraro.talraro.fragments.CINAbstractFragment;
import de.talraro.talraro.fragments.CINCinemaTicketsFragment;
import de.talraro.talraro.fragments.CINRedeemVoucherFragment;
import de.talraro.talraro.fragments.CINSeatsBookingFragment;
import de.talraro.talraro.fragments.CINSeatsRateFragment;
import de.talraro.talraro.fragments.CINTicketBuyFragment;
import de.talraro.talraro.fragments.CINTicketBuySignInFragment;
import de.talraro.talraro.fragments.CINUserTicketsFragment;
import de.talraro.talraro.model.CINCinema;
import de.talraro.talraro.model.CINScreeningGroup;
import de.talraro.talraro.model.CINUserTicket;
import de.talraro.talraro.util.CurrencyUtil;
import de.talraro.talraro.util.EventBusMessages.CINDefaultMessageEvent;
import de.talraro.talraro.util.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 10: seat choice, tariffs, sign-in inside the purchase, buying and vouchers, from the app's start through the
 * cinemas tab (Berlin, Mitte, Kino Mitte, "Sternenfahrer (3D)" in the big hall) against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest extends AppTestSupport {

    /**
     * An account the server accepts, since signIn() asserts code 0 for it. The wrong-password test
     * changes only the password.
     */
    private static final String MAIL = "max@example.com";
    private static final String PASSWORD = "kino1234";

    /**
     * Set lazily by openShowPicker() or startKeepingController(), and replaced in the rotation
     * test after the activity is recreated. JUnit builds a new instance for each test, so it
     * starts out null.
     */
    private CINAppMainActivity main;

    // ---------------------------------------------------------------- 17. seats

    @Test
    public void seatPlanNeighbourRuleFooterAndHold() {
        signIn(MAIL, PASSWORD);
        openSeatPlan();
        // A seat's kind and state show only through the resource ids of its image and background.
        // The footer starts at a cost of zero.
        assertEquals(R.drawable.wheel_free, shadowOf(seat("A-1").getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.seat_background_cyan, shadowOf(seat("A-5").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.seat_background_pink, shadowOf(seat("H-5").getBackground()).getCreatedFromResId());
        assertEquals(text(R.id.seat_booking_fragment_booked_seats_cost), CurrencyUtil.formatCurrency(0f));

        click(seat("A-5"));
        assertEquals("1 Platz · Parkett", text(R.id.seat_booking_fragment_booked_seats_count));
        assertEquals(CurrencyUtil.formatCurrency(10f), text(R.id.seat_booking_fragment_booked_seats_cost));
        // Seats must form one unbroken run in a single row. After A-5, the gap seat A-8 and the
        // other-row seat B-5 are both refused, so the count stays at one. A-6 and then A-7 extend
        // the run to three.
        click(seat("A-8"));
        click(seat("B-5"));
        assertEquals("1 Platz · Parkett", text(R.id.seat_booking_fragment_booked_seats_count));
        click(seat("A-6"));
        click(seat("A-7"));
        assertEquals("3 Plätze · Parkett", text(R.id.seat_booking_fragment_booked_seats_count));
        // Removing A-6 would split A-5 from A-7, so it is refused. A-7 at the end of the run can
        // go, which leaves two seats at 10 each, 20 in all.
        click(seat("A-6"));
        assertEquals("a seat between two chosen ones stays", "3 Plätze · Parkett", text(R.id.seat_booking_fragment_booked_seats_count));
        click(seat("A-7"));
        assertEquals("2 Plätze · Parkett", text(R.id.seat_booking_fragment_booked_seats_count));
        assertEquals(CurrencyUtil.formatCurrency(20f), text(R.id.seat_booking_fragment_booked_seats_cost));

        // Choosing the seats holds them and opens the purchase for two tickets.
        click(topView().findViewById(R.id.seat_booking_fragment_choose_seats_button));
        waitFor("the purchase", () -> top() instanceof CINTicketBuyFragment);
        assertEquals("2 Tickets", text(R.id.fragment_ticket_buy_tickets_count));

        // Back to the show picker and into a new plan: the held seats show as taken and cannot be chosen.
        main.onBackPressed();
        waitFor("the show picker", () -> top() instanceof CINCinemaTicketsFragment);
        click(topView().findViewById(R.id.layout_tickets_bottom_inforow_tickets));
        waitForSeats();
        // A seat held by the earlier choice now has the booked background, and clicking it leaves
        // the selection empty.
        assertEquals(R.drawable.seat_background_booked, shadowOf(seat("A-5").getBackground()).getCreatedFromResId());
        click(seat("A-5"));
        assertEquals("Keine Plätze ausgewählt", text(R.id.seat_booking_fragment_booked_seats_count));
    }

    @Test
    public void seatHoldErrorShowsItsDialogAndClosesThePlan() {
        signIn(MAIL, PASSWORD);
        openSeatPlan();
        click(seat("C-3"));
        // Calling server.reset() before the hold request makes that request end in the booking
        // error dialog. The plan then closes back to the show picker.
        server.reset();
        Dialog before = ShadowDialog.getLatestDialog();
        click(topView().findViewById(R.id.seat_booking_fragment_choose_seats_button));
        Dialog dialog = waitForDialog(before);
        assertTrue(dialogText(dialog), dialogText(dialog).contains(main.getString(R.string.dialog_message_payment_process_booking_error_msg)));
        waitFor("the plan to close", () -> top() instanceof CINCinemaTicketsFragment);
    }

    // ---------------------------------------------------------------- 18. tariffs

    @Test
    public void tariffSheetSpreadsSeatsAndReprices() {
        signIn(MAIL, PASSWORD);
        openSeatPlan();
        click(seat("B-4"));
        click(seat("B-5"));
        click(seat("B-6"));
        // Three seats in row B open the tariff sheet with all three on the first tariff.
        click(topView().findViewById(R.id.seat_booking_fragment_tarif_button));
        waitFor("the tariff sheet", () -> top() instanceof CINSeatsRateFragment);
        RecyclerView rows = topView().findViewById(R.id.layout_seats_rate_rec_view);
        waitFor("three tariff rows", () -> rows.getChildCount() == 3);
        assertEquals("Erwachsener 3", rowText(rows, 0));
        assertEquals("Student 0", rowText(rows, 1));
        assertEquals("Kind 0", rowText(rows, 2));

        // Two decreases leave one adult and two seats unassigned. Leaving the sheet is then
        // refused with a dialog naming all 3 seats, and the sheet stays on top until the dialog is
        // confirmed.
        click(rows.getChildAt(0).findViewById(R.id.layout_seats_rate_decrease_button));
        click(rows.getChildAt(0).findViewById(R.id.layout_seats_rate_decrease_button));
        assertEquals("Erwachsener 1", rowText(rows, 0));
        Dialog before = ShadowDialog.getLatestDialog();
        click(topView().findViewById(R.id.layout_seats_rate_exit_btn));
        Dialog refused = waitForDialog(before);
        assertTrue(dialogText(refused).contains("Bitte verteile alle 3 Plätze"));
        assertTrue(top() instanceof CINSeatsRateFragment);
        ((AlertDialog) refused).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Putting the two free seats on Student and Kind gives 1 + 1 + 1 = 3, so the sheet closes.
        // The plan then prices the seats at 10 + 8 + 6.50 = 24.50.
        click(rows.getChildAt(1).findViewById(R.id.layout_seats_rate_increase_button));
        click(rows.getChildAt(2).findViewById(R.id.layout_seats_rate_increase_button));
        assertEquals("Kind 1", rowText(rows, 2));
        click(topView().findViewById(R.id.layout_seats_rate_exit_btn));
        waitFor("the plan again", () -> top() instanceof CINSeatsBookingFragment);
        assertEquals(CurrencyUtil.formatCurrency(10f + 8f + 6.5f), text(R.id.seat_booking_fragment_booked_seats_cost));

        // The tariffs go with the hold: the purchase prices the tickets at 24.50 plus 3 x 0.50 presale fee.
        click(topView().findViewById(R.id.seat_booking_fragment_choose_seats_button));
        waitFor("the purchase", () -> top() instanceof CINTicketBuyFragment);
        assertEquals(CurrencyUtil.formatCurrency(26f), text(R.id.fragment_ticket_buy_tickets_price));
    }

    // ---------------------------------------------------------------- 19. sign-in inside the purchase

    @Test
    public void signInInsideThePurchaseWithEmailAfterAWrongPassword() {
        // Without a prior signIn(), the tickets button leads to the sign-in inside the purchase
        // instead of the seat plan.
        openShowPicker();
        click(topView().findViewById(R.id.layout_tickets_bottom_inforow_tickets));
        waitFor("the sign-in", () -> top() instanceof CINTicketBuySignInFragment);
        ((EditText) topView().findViewById(R.id.layout_ticket_buy_sign_in_email_field)).setText(MAIL);
        ((EditText) topView().findViewById(R.id.layout_ticket_buy_sign_in_password_field)).setText("falsch");
        Dialog before = ShadowDialog.getLatestDialog();
        click(topView().findViewById(R.id.layout_ticket_buy_sign_in_sign_in));
        Dialog wrong = waitForDialog(before);
        // A wrong password shows the password error and leaves the user signed out. The dialog is
        // confirmed before the second try.
        assertTrue(dialogText(wrong).contains(main.getString(R.string.error_password_title)));
        assertFalse(LoginUtil.isUserLoggedIn());
        ((AlertDialog) wrong).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((EditText) topView().findViewById(R.id.layout_ticket_buy_sign_in_password_field)).setText(PASSWORD);
        click(topView().findViewById(R.id.layout_ticket_buy_sign_in_sign_in));
        // Waits for any dialog other than the dismissed one. Confirming this success dialog
        // continues to the seat plan.
        Dialog success = waitForDialog(wrong);
        assertTrue(dialogText(success).contains(main.getString(R.string.dialog_success_login_title)));
        ((AlertDialog) success).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSeats();
        assertTrue(LoginUtil.isUserLoggedIn());
    }

    @Test
    public void signInInsideThePurchaseWithFacebook() {
        openShowPicker();
        click(topView().findViewById(R.id.layout_tickets_bottom_inforow_tickets));
        waitFor("the sign-in", () -> top() instanceof CINTicketBuySignInFragment);
        // The custom facebook button signs in with no typed credentials and goes on to the seat
        // plan.
        click(topView().findViewById(R.id.layout_ticket_buy_sign_in_fragment_facebook_button_custom));
        waitForSeats();
        assertTrue(LoginUtil.isUserLoggedIn());
    }

    @Test
    public void registerInsideThePurchaseNeedsTermsAndPrivacy() {
        openShowPicker();
        click(topView().findViewById(R.id.layout_tickets_bottom_inforow_tickets));
        waitFor("the sign-in", () -> top() instanceof CINTicketBuySignInFragment);
        // Switches the form to sign-up. Sending with the terms and privacy switches still off is
        // refused with the conditions dialog.
        click(topView().findViewById(R.id.layout_ticket_buy_sign_in_sign_up));
        ((EditText) topView().findViewById(R.id.layout_ticket_buy_sign_in_email_field)).setText("neu@example.com");
        ((EditText) topView().findViewById(R.id.layout_ticket_buy_sign_in_password_field)).setText("geheim99");
        Dialog before = ShadowDialog.getLatestDialog();
        click(topView().findViewById(R.id.layout_ticket_buy_sign_in_footer_send_button));
        Dialog incomplete = waitForDialog(before);
        assertTrue(dialogText(incomplete).contains(main.getString(R.string.dialog_conditions_not_complete_title)));
        ((AlertDialog) incomplete).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((SwitchCompat) topView().findViewById(R.id.layout_user_ticket_buy_sign_in_footer_agb_switch)).setChecked(true);
        ((SwitchCompat) topView().findViewById(R.id.layout_user_ticket_buy_sign_in_footer_privacy_switch)).setChecked(true);
        // With both switches on, the sign-up goes through and shows its success dialog.
        click(topView().findViewById(R.id.layout_ticket_buy_sign_in_footer_send_button));
        Dialog signedUp = waitForDialog(incomplete);
        assertTrue(dialogText(signedUp), dialogText(signedUp).contains(main.getString(R.string.dialog_success_sign_in_title)));
        ((AlertDialog) signedUp).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm handler start the next activity, which nextStarted() returns.
        // Answering it with RESULT_CANCELED and no data is enough for the seat plan to open.
        idle();
        // The payment drop-in opens to add a method; the stand-in answers without one.
        Intent dropIn = nextStarted(BraintreePaymentActivity.class);
        shadowOf(main).receiveResult(dropIn, Activity.RESULT_CANCELED, null);
        waitForSeats();
        assertTrue(LoginUtil.isUserLoggedIn());
    }

    // ---------------------------------------------------------------- 20. buying

    @Test
    public void buyingNeedsAPaymentMethodThenPaysAndTheTicketIsInMyTickets() {
        signIn(MAIL, PASSWORD);
        openPurchaseWithSeats("D-7", "D-8");
        // Two seats at 10 plus a 0.50 presale fee each give 21, and the 0.99 service fee makes
        // 21.99.
        assertEquals("2 Tickets", text(R.id.fragment_ticket_buy_tickets_count));
        assertEquals("inkl. " + CurrencyUtil.formatCurrency(1f) + " Vorverkaufsgebühr", text(R.id.fragment_ticket_buy_tickets_fee));
        assertEquals(CurrencyUtil.formatCurrency(21f), text(R.id.fragment_ticket_buy_tickets_price));
        assertEquals(CurrencyUtil.formatCurrency(0.99f), text(R.id.fragment_ticket_buy_service_fee_value));
        assertEquals(CurrencyUtil.formatCurrency(21.99f), text(R.id.fragment_ticket_buy_total_price_value));
        assertEquals("Kino Mitte", text(R.id.fragment_ticket_buy_cinema));
        assertTrue(text(R.id.fragment_ticket_buy_time).matches("\\d\\d:\\d\\d"));
        assertFalse(text(R.id.fragment_ticket_buy_date).isEmpty());

        Dialog before = ShadowDialog.getLatestDialog();
        // Booking with no payment method only asks for one. bookingIds() confirms that no booking
        // was made.
        click(topView().findViewById(R.id.fragment_ticket_buy_book_button));
        Dialog noMethod = waitForDialog(before);
        assertTrue(dialogText(noMethod).contains(main.getString(R.string.dialog_message_payment_method_select)));
        ((AlertDialog) noMethod).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("nothing was bought", bookingIds().isEmpty());

        // The purchase shows the posted PayPal nonce as "PayPal: " followed by the mail.
        EventBus.getDefault().post(new CINDefaultMessageEvent("kPAYMENT_METHOD_RECEIVED", new PayPalAccountNonce("fake-valid-nonce", MAIL)));
        assertEquals("PayPal: " + MAIL, text(R.id.fragment_ticket_buy_payment_method_select));
        // This calls performClick() itself rather than click(), so the looper is not idled. The
        // push check below therefore runs while the payment is still in flight.
        topView().findViewById(R.id.fragment_ticket_buy_book_button).performClick();
        assertFalse("pushes are off while the payment runs", com.urbanairship.UAirship.shared().getPushManager().getUserNotificationsEnabled());
        View resultButton = topView().findViewById(R.id.fragment_ticket_buy_result_button);
        // Success means the result button is visible and has its listener. By then pushes are on
        // again and the server holds exactly one booking.
        waitFor("the success panel", () -> resultButton.getVisibility() == View.VISIBLE && resultButton.hasOnClickListeners());
        assertTrue(com.urbanairship.UAirship.shared().getPushManager().getUserNotificationsEnabled());
        assertEquals(1, bookingIds().size());

        // The result button goes back to the map, with no fragment on top. The drawer's tickets
        // entry then lists the new ticket, matched by its movie name.
        click(resultButton);
        waitFor("the map with the drawer", () -> top() == null);
        assertEquals(CINAppMainActivity.kVIEWPAGER_ITEM_MAP, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        click(main.findViewById(R.id.drawerButtonTickets));
        waitFor("my tickets", () -> top() instanceof CINUserTicketsFragment);
        ListView tickets = topView().findViewById(R.id.user_tickets_fragment_listlayout);
        waitFor("the ticket in my tickets", () -> tickets.getAdapter() != null && tickets.getAdapter().getCount() == 1
                && "Sternenfahrer (3D)".equals(((CINUserTicket) tickets.getAdapter().getItem(0)).getMovie()));
    }

    @Test
    public void aFailedPaymentShowsTheRedPanel() {
        signIn(MAIL, PASSWORD);
        openPurchaseWithSeats("E-2");
        EventBus.getDefault().post(new CINDefaultMessageEvent("kPAYMENT_METHOD_RECEIVED", new PayPalAccountNonce("fake-valid-nonce", MAIL)));
        // Calling server.reset() before booking makes the payment end in the error text. The
        // result button then closes the purchase back to the show picker.
        server.reset();
        click(topView().findViewById(R.id.fragment_ticket_buy_book_button));
        TextView resultText = topView().findViewById(R.id.fragment_ticket_buy_result_text);
        waitFor("the red panel", () -> resultText.getVisibility() == View.VISIBLE
                && main.getString(R.string.fragment_buy_ticket_result_text_error).equals(resultText.getText().toString()));
        click(topView().findViewById(R.id.fragment_ticket_buy_result_button));
        waitFor("the purchase to close", () -> top() instanceof CINCinemaTicketsFragment);
    }

    // ---------------------------------------------------------------- 21. voucher

    @Test
    public void voucherLowersTheTotalAndIsSentWithThePurchase() {
        signIn(MAIL, PASSWORD);
        openPurchaseWithSeats("F-5");
        // One seat in row F totals 13.99. USED and OLD are refused and change nothing, while TEST5
        // takes 5 off, giving 8.99.
        assertEquals(CurrencyUtil.formatCurrency(13.99f), text(R.id.fragment_ticket_buy_total_price_value));
        assertEquals("", redeem("USED"));
        assertEquals("", redeem("OLD"));
        assertEquals("-" + CurrencyUtil.formatCurrency(5f), redeem("TEST5"));
        assertEquals(CurrencyUtil.formatCurrency(8.99f), text(R.id.fragment_ticket_buy_total_price_value));

        EventBus.getDefault().post(new CINDefaultMessageEvent("kPAYMENT_METHOD_RECEIVED", new PayPalAccountNonce("fake-valid-nonce", MAIL)));
        click(topView().findViewById(R.id.fragment_ticket_buy_book_button));
        View resultButton = topView().findViewById(R.id.fragment_ticket_buy_result_button);
        waitFor("the success panel", () -> resultButton.getVisibility() == View.VISIBLE && resultButton.hasOnClickListeners());
        click(resultButton);
        waitFor("the map", () -> top() == null);
        ((DrawerLayout) main.findViewById(R.id.main_drawer_layout)).closeDrawers();

        // The code went with the purchase: on the next order it is spent; a larger voucher brings the total to 0.
        openPurchaseWithSeats("F-6");
        assertEquals("", redeem("TEST5"));
        assertEquals("-" + CurrencyUtil.formatCurrency(50f), redeem("GROSS50"));
        assertEquals(CurrencyUtil.formatCurrency(0f), text(R.id.fragment_ticket_buy_total_price_value));
    }

    /** Redeems the code through the voucher screen; the shown amount, or "" after checking the error dialog. */
    private String redeem(String code) {
        click(topView().findViewById(R.id.fragment_ticket_buy_payment_method_redeem_action));
        waitFor("the voucher screen", () -> top() instanceof CINRedeemVoucherFragment);
        ((EditText) topView().findViewById(R.id.layout_redeem_voucher_field)).setText(code);
        Dialog before = ShadowDialog.getLatestDialog();
        click(topView().findViewById(R.id.layout_redeem_voucher_button));
        // Accepted codes close the voucher screen back to the purchase, and refused ones open a
        // new dialog. `before` is taken ahead of the click, so an older dialog is not mistaken for
        // the answer.
        waitFor("the voucher answer", () -> top() instanceof CINTicketBuyFragment || ShadowDialog.getLatestDialog() != before);
        if (top() instanceof CINTicketBuyFragment) {
            return text(R.id.fragment_ticket_buy_payment_method_redeem_voucher);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // USED, and TEST5 once it has been spent, expect the already-redeemed message. Any other
        // refused code, here OLD, expects the expired one.
        int message = code.equals("USED") || code.equals("TEST5") ? R.string.dialog_message_voucher_already_redeemed
                : R.string.dialog_message_voucher_already_expired;
        assertTrue(dialogText(dialog), dialogText(dialog).contains(main.getString(message)));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a refusal the voucher screen is still on top, so back returns to the purchase.
        main.onBackPressed();
        waitFor("the purchase", () -> top() instanceof CINTicketBuyFragment);
        return "";
    }

    // ---------------------------------------------------------------- helpers

    private void signIn(String mail, String password) {
        // 1 means no answer yet. The callback overwrites it, and 0 is the success code asserted
        // below. An answer of 1 would look like no answer and end in the timeout.
        final int[] code = {1};
        CINUserAPIClient.signInUser(mail, password, returnCode -> code[0] = returnCode);
        waitFor("the sign-in", () -> code[0] != 1);
        assertEquals(0, code[0]);
    }

    private List<String> bookingIds() {
        // Holds the list on success or a string on error. In the error case the cast below throws
        // ClassCastException, which fails the test.
        final Object[] ids = {null};
        CINBookingApiClient.getBookingIds(list -> ids[0] = list, error -> ids[0] = "error " + error);
        waitFor("the booking ids", () -> ids[0] != null);
        @SuppressWarnings("unchecked") List<String> list = (List<String>) ids[0];
        return list;
    }

    /** From the start (or wherever the cinemas tab is) to the show picker of Sternenfahrer (3D) at Kino Mitte. */
    private void openShowPicker() {
        // Starts the app only on the first call in a test, so a second call goes on in the running
        // activity.
        if (main == null) {
            main = startApp();
        }
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        ListView list = main.findViewById(R.id.layout_cinemabrowser_listview);
        waitFor("the cinemas tab", () -> rowOf(list, "Berlin") >= 0 || rowOf(list, "Kino Mitte") >= 0);
        if (rowOf(list, "Kino Mitte") < 0) {
            clickRow(list, "Berlin");
            clickRow(list, "Mitte");
        }
        clickRow(list, "Kino Mitte");
        // Each step waits for the new top fragment to have a view before ids are looked up in it.
        waitFor("the cinema", () -> top() != null && top().getView() != null);
        clickRow(topView().findViewById(R.id.cinema_detail_fragment_listlayout), "Sternenfahrer (3D)");
        waitFor("the show picker", () -> top() instanceof CINCinemaTicketsFragment && top().getView() != null);
    }

    private void openSeatPlan() {
        openShowPicker();
        click(topView().findViewById(R.id.layout_tickets_bottom_inforow_tickets));
        waitForSeats();
    }

    private void openPurchaseWithSeats(String... seats) {
        openSeatPlan();
        // Seats are clicked in the given order, so they must follow the rule of one unbroken run
        // in a row.
        for (String id : seats) {
            click(seat(id));
        }
        click(topView().findViewById(R.id.seat_booking_fragment_choose_seats_button));
        waitFor("the purchase", () -> top() instanceof CINTicketBuyFragment && top().getView() != null);
        // The summary fills in only after the purchase data has loaded, so an empty cinema name
        // means not yet.
        waitFor("the summary", () -> !text(R.id.fragment_ticket_buy_cinema).isEmpty());
    }

    private void waitForSeats() {
        // The plan counts as loaded once seatContainer holds at least one seat view.
        waitFor("the seat plan", () -> top() instanceof CINSeatsBookingFragment && top().getView() != null
                && ((ViewGroup) topView().findViewById(R.id.seatContainer)).getChildCount() > 0);
    }

    /**
     * Returns the first adapter position whose label equals text, or -1 if nothing matches or
     * there is no adapter yet. Cinemas match by name, and screening groups by movie name, but only
     * when both the movie object and its bulk are set. Any other item matches through
     * String.valueOf.
     */
    private static int rowOf(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String label = String.valueOf(item);
            if (item instanceof CINCinema) {
                label = ((CINCinema) item).getName();
            } else if (item instanceof CINScreeningGroup) {
                CINScreeningGroup group = (CINScreeningGroup) item;
                label = group.getMovieObject() != null && group.getMovieObject().getMovieBulk() != null ? group.getMovieObject().getName() : null;
            }
            if (text.equals(label)) {
                return i;
            }
        }
        return -1;
    }

    private static void clickRow(ListView list, String text) {
        waitFor("row " + text, () -> rowOf(list, text) >= 0);
        int position = rowOf(list, text);
        // The item click is made with no view, passing the position as the id too. Idling lets the
        // fragment change it triggers run.
        list.performItemClick(null, position, position);
        idle();
    }

    private CINAbstractFragment top() {
        // Null when no fragment is on top, which the tests read as being back on the map.
        return CINApplication.getFragmentManager().getTopFragment();
    }

    private View topView() {
        return top().getView();
    }

    private ImageView seat(String id) {
        // Seat views are found by a string tag of row letter and number, such as "A-5".
        return (ImageView) topView().findViewById(R.id.seatContainer).findViewWithTag(id);
    }

    private String text(int id) {
        return ((TextView) topView().findViewById(id)).getText().toString();
    }

    private static String rowText(RecyclerView rows, int position) {
        View row = rows.getChildAt(position);
        // Title and count are joined by one space, as in "Erwachsener 3".
        return ((TextView) row.findViewById(R.id.layout_seats_rate_title)).getText() + " "
                + ((TextView) row.findViewById(R.id.layout_seats_rate_tickets_count)).getText();
    }

    private static void click(View view) {
        // performClick() returns false when the view has no click listener, which fails the test
        // here. Idling then runs work the click posted.
        assertTrue("not clickable: " + view, view.performClick());
        idle();
    }

    private static Dialog waitForDialog(Dialog before) {
        // The dialog must be newer than the snapshot and showing. A snapshot taken after the
        // action would already be the new dialog, and the wait would time out.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        assertNotSame(before, ShadowDialog.getLatestDialog());
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        // Walks the whole decor view, so title, message and button labels are all searched, each
        // followed by a newline.
        collectTexts(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collectTexts(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    private static void idle() {
        // Moves the paused looper's clock on by 100 ms, running every task due within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the looper, moving its clock on (progress animations) while real requests are in flight. */
    private static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 20 s of wall-clock time. Each turn moves the looper clock on by 200 ms
        // and sleeps 10 ms of real time, so request threads can deliver their answers.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, which fails the test.
                throw new RuntimeException(e);
            }
        }
    }

    // ---------------------------------------------------------------- issue 23: leaving and turning the purchase screens

    @Test
    public void turningTheDeviceOnTheShowPickerAndOnThePurchaseKeepsThemWorking() {
        signIn(MAIL, PASSWORD);
        openShowPicker();
        // Keeps the picker fragment and clicks through its old view after recreate(), to check it
        // still opens the seat plan.
        CINAbstractFragment picker = top();
        main.recreate();
        idle();
        click(picker.getView().findViewById(R.id.layout_tickets_bottom_inforow_tickets));
        waitForSeats();
        click(seat("D-3"));
        click(topView().findViewById(R.id.seat_booking_fragment_choose_seats_button));
        waitFor("the purchase", () -> top() instanceof CINTicketBuyFragment && top().getView() != null);
        CINAbstractFragment purchase = top();
        // main is pointed at the purchase's activity before the second recreate, because the first
        // recreate replaced the activity.
        main = (CINAppMainActivity) purchase.getActivity();
        main.recreate();
        idle();
        // After recreation, the same purchase fragment must still receive the payment event and
        // show the method in its view.
        EventBus.getDefault().post(new CINDefaultMessageEvent("kPAYMENT_METHOD_RECEIVED", new PayPalAccountNonce("fake-valid-nonce", MAIL)));
        assertEquals("PayPal: " + MAIL, ((TextView) purchase.getView().findViewById(R.id.fragment_ticket_buy_payment_method_select)).getText().toString());
    }

    @Test
    public void aSeatPlanErrorAfterTheAppWasClosedShowsNothing() {
        signIn(MAIL, PASSWORD);
        ActivityController<CINAppMainActivity> controller = startKeepingController();
        openShowPicker();
        Dialog before = ShadowDialog.getLatestDialog();
        // With the server stopped, the seat plan's request fails. The finally block starts the
        // server again even when an assertion fails.
        server.stop();
        try {
            // the seat plan opens and asks for its plan; the app is closed before the answer is handled
            assertTrue(topView().findViewById(R.id.layout_tickets_bottom_inforow_tickets).performClick());
            // performClick() without idling keeps the request pending. Running the pending
            // transaction puts the plan on top so its view can be kept.
            main.getSupportFragmentManager().executePendingTransactions();
            View plan = topView();
            controller.pause().stop().destroy();
            // The activity is destroyed before the failure is handled. The hidden completeProgress
            // shows the failure was handled, and the dialog snapshot must still be the latest.
            waitFor("the seat plan's error", () -> plan.findViewById(R.id.completeProgress).getVisibility() == View.GONE);
            assertSame(before, ShadowDialog.getLatestDialog());
        } finally {
            try {
                server.start();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void leavingTheAppWhileTheSignUpIsSentLeavesNoSpinnerAndNoFrozenWindow() {
        ActivityController<CINAppMainActivity> controller = startKeepingController();
        openShowPicker();
        click(topView().findViewById(R.id.layout_tickets_bottom_inforow_tickets));
        waitFor("the sign-in", () -> top() instanceof CINTicketBuySignInFragment);
        View signIn = topView();
        click(signIn.findViewById(R.id.layout_ticket_buy_sign_in_sign_up));
        ((EditText) signIn.findViewById(R.id.layout_ticket_buy_sign_in_email_field)).setText("weg@example.com");
        ((EditText) signIn.findViewById(R.id.layout_ticket_buy_sign_in_password_field)).setText("geheim99");
        ((SwitchCompat) signIn.findViewById(R.id.layout_user_ticket_buy_sign_in_footer_agb_switch)).setChecked(true);
        ((SwitchCompat) signIn.findViewById(R.id.layout_user_ticket_buy_sign_in_footer_privacy_switch)).setChecked(true);
        assertTrue(signIn.findViewById(R.id.layout_ticket_buy_sign_in_footer_send_button).performClick());
        // The sign-up is sent without idling, and the activity stops and restarts before the
        // answer is handled. Afterwards the spinner must be hidden and the window must not keep
        // FLAG_NOT_TOUCHABLE.
        controller.pause().stop();
        idle();
        controller.restart().resume();
        idle();
        assertEquals(View.GONE, signIn.findViewById(R.id.user_tickets_buy_sign_in_progress).getVisibility());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /** The start of startApp, keeping the main activity's controller to stop, restart or destroy it. */
    private ActivityController<CINAppMainActivity> startKeepingController() {
        ActivityController<CINAppMainActivity> controller = startAppKeepingController();
        main = controller.get();
        return controller;
    }

    // ---------------------------------------------------------------- issue 21: the purchase's tracked events

    @Test
    public void theTrackedEventsOfAPurchaseCarryTheirParameters() {
        // Every event checked below must be logged by the time the success panel shows.
        signIn(MAIL, PASSWORD);
        openPurchaseWithSeats("D-7", "D-8");
        EventBus.getDefault().post(new CINDefaultMessageEvent("kPAYMENT_METHOD_RECEIVED", new PayPalAccountNonce("fake-valid-nonce", MAIL)));
        click(topView().findViewById(R.id.fragment_ticket_buy_book_button));
        View resultButton = topView().findViewById(R.id.fragment_ticket_buy_result_button);
        waitFor("the success panel", () -> resultButton.getVisibility() == View.VISIBLE && resultButton.hasOnClickListeners());

        assertEvent("79yorj", "name=Kino Mitte", "city=Berlin"); // cinema chosen
        assertEvent("ny7i2o", "title=Sternenfahrer", "cinema=Kino Mitte"); // movie of the programme
        assertEvent("y994bv", "movie=Sternenfahrer", "cinema=Kino Mitte"); // e-ticket booked in the show picker
        assertEvent("wob0z3", "movie=Sternenfahrer", "cinema=Kino Mitte"); // seats chosen
        assertEvent("drugd6", "user=" + MAIL, "numberoftickets=2", "movie=Sternenfahrer", "cinema=Kino Mitte"); // paid
    }

    /** The Adjust stand-in logs each event as "event <token> <callback parameters>". */
    private static void assertEvent(String token, String... parameters) {
        String event = null;
        // Keeps the last message under the tag that starts with "event", the token and a space, so
        // a repeated event is judged by its latest occurrence. Each parameter is then checked as a
        // substring of it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            event = item.msg.startsWith("event " + token + " ") ? item.msg : event;
        }
        assertNotNull("no event " + token, event);
        for (String parameter : parameters) {
            assertTrue(event, event.contains(parameter));
        }
    }
}
