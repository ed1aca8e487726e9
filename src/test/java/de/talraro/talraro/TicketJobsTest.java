/*
 * Drives the app's ticket screens end to end against the test server. Helpers sign a user up,
 * fetch screenings and buy seats through the app's real API clients; each one blocks on idleUntil
 * until a callback fills a one-element array. The tests then start the main activity and reach My
 * tickets from the drawer, the map badge or a deep link, and check the list rows, the details
 * fragment, the QR screen, the split into redeemed tickets, refresh and offline behaviour. App
 * singletons survive between tests, so a @Before clears them, and an @After returns Joda-Time to
 * the system clock after tests that fix it. Later tests cover activity recreation, restored state,
 * the tickets manager's download batches and the cache.
 */
package de.talraro.talraro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;
import de.talraro.talraro.api.CINBookingApiClient;
import de.talraro.talraro.api.CINMovieAPIClient;
import de.talraro.talraro.api.CINPaymentApiClient;
import de.talraro.talraro.api.CINUserAPIClient;
import de.talraro.talraro.fragments.CINCinemaContactFragment;
import de.talraro.talraro.fragments.CINQRCodeFragment;
import de.talraro.talraro.fragments.CINTicketDetailsFragment;
import de.talraro.talraro.fragments.CINUserTicketsFragment;
import de.talraro.talraro.model.CINMovie;
import de.talraro.talraro.model.CINMovieBulk;
import de.talraro.talraro.model.CINPaymentInfoDataContainer;
import de.talraro.talraro.model.CINScreening;
import de.talraro.talraro.model.CINScreeningGroup;
import de.talraro.talraro.model.CINSeatChoiseRequest;
import de.talraro.talraro.model.CINUserTicket;

import androidx.test.platform.app.InstrumentationRegistry;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Issue 12: my tickets (drawer, map badge, deep link), ticket details and the QR code, for a user whose
 * bookings were bought at the stand-in through the app's own API clients.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TicketJobsTest extends AppTestSupport {

    /**
     * One hour in milliseconds; the long suffix makes the product a long, and 2 * HOUR is the
     * two-hour redemption offset.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /** A booking bought at the stand-in. */
    private static class Booking {
        String id;
        String retrieveCode;
        CINPaymentInfoDataContainer payment;
        CINScreening screening;
    }

    @Before
    public void freshSingletons() throws Exception {
        // The app's singletons outlive a test in this JVM; each test starts as a newly installed app.
        clearStatic(CINTicketsManager.class, "instance");
        clearStatic(CacheManager.class, "instance");
        clearStatic(EventBus.class, "defaultInstance");
        // Every test gets the same device location, set before any of them starts the app.
        setDeviceLocation(52.52, 13.405);
    }

    @After
    public void systemClock() {
        // Without this, a test that calls setCurrentMillisFixed would leave Joda-Time's clock
        // frozen for every later test in the JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void myTicketsFromDrawerNewestFirstRefreshAndOffline() {
        signUp("lena@example.com");
        List<CINScreening> shows = screenings("17", "Saal 1");
        buy(shows.get(0), "B-3", "B-4");
        Booking later = buy(shows.get(1), "C-1");
        CINAppMainActivity main = startApp();
        // The drawer count becomes visible once the manager has the tickets; it counts bookings,
        // so two purchases give "2" even though three seats were bought.
        idleUntil("drawer count", () -> main.mDrawerTicketsCountContainer.getVisibility() == View.VISIBLE, 10000);
        assertEquals("2", main.mDrawerTicketsCount.getText().toString());

        main.mDrawerLayout.openDrawer(GravityCompat.START);
        main.mDrawerButtonTickets.performClick();
        ListView list = ticketList(main, 2);
        assertEquals("Meine Tickets", text(main, R.id.toolbar_title));
        // Newest first: the booking for the later screening is row 0 with one seat. Row 1 is the
        // two-seat booking, which is checked only by its count and by its start matching the first
        // show.
        assertRow(list, 0, later, "1");
        assertRow(list, 1, null, "2");
        assertEquals(shows.get(0).getStart().longValue(), start(list, 1));

        // pull to refresh fetches the booking bought meanwhile
        Booking newest = buy(shows.get(2), "D-5");
        // The refresh must pick up the third booking and put it on top as the newest.
        refresh(main);
        list = ticketList(main, 3);
        assertRow(list, 0, newest, "1");

        // without the stand-in the list stays from the cache, with the no-internet dialog
        server.stop();
        try {
            refresh(main);
            idleUntil("no-internet dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.dialog_message_no_internet_connection),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The three rows stay, so the list is served from the cache while the no-internet
            // dialog shows.
            assertEquals(3, ticketList(main, 3).getAdapter().getCount());
        } finally {
            restartServer();
        }
    }

    @Test
    public void myTicketsFromMapBadgeAndDeepLink() {
        signUp("tom@example.com");
        Booking booking = buy(screenings("23", "Saal A").get(0), "A-2");
        CINAppMainActivity main = startApp();
        // Switches to the map page so that its ticket badge is attached and can turn visible with
        // the count.
        main.mViewPager.setCurrentItem(CINAppMainActivity.kVIEWPAGER_ITEM_MAP);
        View badge = main.findViewById(R.id.layout_mapview_fragment_tickets_container);
        idleUntil("map badge", () -> badge.getVisibility() == View.VISIBLE
                && "1".equals(text(main, R.id.layout_mapview_fragment_tickets_count)), 10000);
        badge.performClick();
        assertRow(ticketList(main, 1), 0, booking, "1");

        // talraro://tickets while the app runs
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("talraro://tickets"));
        // setPackage keeps the deep link inside this app.
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch(CINSplashScreenActivity.class, link);
        CINAppMainActivity linked = follow(CINAppMainActivity.class, 10000);
        // The splash hands the link on to a main activity, whose top fragment must then be My
        // tickets with the one booking.
        assertTrue(CINApplication.getFragmentManager().getTopFragment() instanceof CINUserTicketsFragment);
        assertRow(ticketList(linked, 1), 0, booking, "1");
    }

    @Test
    public void ticketDetailsWithSortedSeatsPosterAndCinemaInfo() {
        signUp("ida@example.com");
        List<CINScreening> shows = screenings("17", "Saal 1");
        // The seats are bought out of order (5, 3, 4); the details must list them sorted as 3, 4,
        // 5.
        Booking booking = buy(shows.get(0), "C-5", "C-3", "C-4");
        CINAppMainActivity main = startApp();
        CINTicketDetailsFragment details = openDetails(main, 0, 1);
        View v = details.getView();
        assertEquals(movieName(booking), text(main, R.id.toolbar_title));
        assertEquals("Kino Mitte", text(v, R.id.layout_ticket_details_cinema_name));
        DateTime start = new DateTime(booking.screening.getStart().longValue());
        assertEquals(start.toString("dd.MM.yyyy"), text(v, R.id.layout_ticket_details_date));
        assertEquals(start.toString("HH:mm"), text(v, R.id.layout_ticket_details_time));
        assertEquals("Saal 1", text(v, R.id.layout_ticket_details_cinema_hall));
        // All seats share row C, so a single row letter is shown.
        assertEquals("C", text(v, R.id.layout_ticket_details_row));
        assertEquals(Arrays.asList("3", "4", "5"), seats(v));
        assertEquals(booking.retrieveCode, text(v, R.id.layout_ticket_details_booking_number));

        v.findViewById(R.id.layout_ticket_details_big_poster_image_view).performClick();
        // Clicking the big poster must start the image viewer with the poster's image URL in the
        // kINTENT_IMAGEURL extra.
        Intent poster = nextStarted(CINImageViewActivity.class);
        assertTrue(poster.getStringExtra("kINTENT_IMAGEURL").startsWith("http://localhost:8089/static/poster/w780/"));

        v.findViewById(R.id.layout_ticket_details_icon_ticket_info).performClick();
        // Gives the fragment transaction time to run before the top fragment is checked.
        idleFor(300);
        assertTrue(CINApplication.getFragmentManager().getTopFragment() instanceof CINCinemaContactFragment);
    }

    @Test
    public void moreThanFiveSeatsShowAsRange() {
        signUp("jan@example.com");
        // Six contiguous seats in row D, given unsorted. With more than five, the details show one
        // range entry from the lowest to the highest number, "2 - 7".
        buy(screenings("17", "Saal 1").get(0), "D-7", "D-2", "D-3", "D-6", "D-4", "D-5");
        CINAppMainActivity main = startApp();
        assertEquals(Collections.singletonList("2 - 7"), seats(openDetails(main, 0, 1).getView()));
    }

    @Test
    public void expressCheckInShowsQrCodeAndTariffs() {
        signUp("eva@example.com");
        // Two seats at price p1 and one at p3, which the QR screen must list as 2 x Erwachsener
        // and 1 x Kind.
        Booking booking = buy(screenings("17", "Saal 2").get(0), "A-3:p1", "A-4:p1", "A-5:p3");
        // stored as the checkout does after paying
        boolean[] saved = {false};
        CINTicketsManager.getInstance().saveBookingInfo(booking.id, booking.payment, () -> saved[0] = true);
        idleUntil("booking saved", () -> saved[0], 10000);
        CINAppMainActivity main = startApp();
        View v = openDetails(main, 0, 1).getView();
        v.findViewById(R.id.layout_tickets_bottom_inforow_tickets).performClick();
        idleFor(300);
        assertTrue(CINApplication.getFragmentManager().getTopFragment() instanceof CINQRCodeFragment);
        View qr = CINApplication.getFragmentManager().getTopFragment().getView();
        ImageView image = qr.findViewById(R.id.layout_qr_code_image);
        // The QR image arrives asynchronously, so the rate lines are read only after it has a
        // drawable.
        idleUntil("QR image", () -> image.getDrawable() != null, 10000);
        ViewGroup rates = qr.findViewById(R.id.layout_qr_code_rates_container);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < rates.getChildCount(); i++) {
            lines.add(((TextView) rates.getChildAt(i)).getText().toString());
        }
        // Sorted, so the assert does not depend on the order of the rate lines.
        Collections.sort(lines);
        assertEquals(Arrays.asList("1 x Kind", "2 x Erwachsener"), lines);
    }

    @Test
    public void ticketCountsAsRedeemedTwoHoursAfterItsStart() {
        signUp("kai@example.com");
        List<CINScreening> shows = screenings("17", "Saal 1");
        CINScreening first = shows.get(0);
        CINScreening next = null;
        // Shows are sorted by start, so this picks the earliest show that starts more than two
        // hours and one minute after the first; at the cut-off it is still upcoming.
        for (CINScreening s : shows) {
            if (next == null && s.getStart().longValue() > first.getStart().longValue() + 2 * HOUR + 60000) {
                next = s;
            }
        }
        Booking old = buy(first, "A-5");
        Booking active = buy(next, "A-6");
        // A ticket counts as redeemed two hours after its screening starts; for a show at 20:00
        // that is 22:00.
        long cutOff = first.getStart().longValue() + 2 * HOUR;

        // One minute before the cut-off both tickets are active, so the drawer count reaches 2.
        DateTimeUtils.setCurrentMillisFixed(cutOff - 60000);
        CINAppMainActivity main = startApp();
        idleUntil("drawer count", () -> "2".equals(main.mDrawerTicketsCount.getText().toString()), 10000);

        // One minute past the cut-off the first booking is redeemed. The list then holds the
        // active ticket plus an "Eingelöste Tickets" group row, and the drawer count drops to 1.
        DateTimeUtils.setCurrentMillisFixed(cutOff + 60000);
        main.mDrawerButtonTickets.performClick();
        ListView list = ticketList(main, 2);
        assertRow(list, 0, active, "1");
        assertEquals("Eingelöste Tickets", text(row(list, 1), R.id.layout_ticket_cell_title));
        idleUntil("drawer count 1", () -> "1".equals(main.mDrawerTicketsCount.getText().toString()), 10000);

        // Opening the redeemed row reuses the same ListView, which now shows only the old booking;
        // going back restores the two rows.
        list.performItemClick(row(list, 1), 1, 1);
        idleFor(200);
        assertEquals("Eingelöste Tickets", text(main, R.id.toolbar_title));
        assertEquals(1, list.getAdapter().getCount());
        assertRow(list, 0, old, "1");
        main.onBackPressed();
        idleFor(200);
        assertEquals("Meine Tickets", text(main, R.id.toolbar_title));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void incompleteCachedTicketIsFetchedAgain() throws Exception {
        signUp("ole@example.com");
        Booking booking = buy(screenings("23", "Saal A").get(0), "B-1", "B-2");
        // the cache holds the booking with only what the purchase returned
        CINUserTicket partial = new CINUserTicket();
        partial.setBookingTransactionId(booking.id);
        partial.setRetrieveCode(booking.retrieveCode);
        partial.setQrCodeFile(booking.id + ".png");
        CacheManager.getInstance().cacheElement(Collections.singletonList(partial), "TICKETS");
        CacheManager.getInstance().cacheElement(Collections.singletonList(booking.id), "BOOKING_IDS");
        // A read can throw before the writes have landed, so an exception counts as not yet
        // written.
        idleUntil("cache written", () -> {
            try {
                return CacheManager.getInstance().readListOfTickets().size() == 1
                        && CacheManager.getInstance().readListOfBookingIds().size() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 5000);

        CINAppMainActivity main = startApp();
        main.mDrawerButtonTickets.performClick();
        ListView list = ticketList(main, 1);
        TextView title = row(list, 0).findViewById(R.id.layout_ticket_cell_title);
        // The row shows the server's movie name, which the partial ticket lacked, so the app
        // fetched the booking again.
        assertEquals(movieName(booking), title.getText().toString());
        assertEquals("2", text(row(list, 0), R.id.layout_ticket_cell_seats));
        // The completed ticket must also replace the partial one in the cache; a filled-in hall
        // shows this.
        idleUntil("completed ticket cached", () -> {
            try {
                return "Saal A".equals(CacheManager.getInstance().readListOfTickets().get(0).getHall());
            } catch (Exception e) {
                return false;
            }
        }, 5000);
    }

    //==============
    // Bookings through the app's API clients
    //==============

    private static void signUp(String mail) {
        // Integer.MIN_VALUE marks that no answer has come yet; the assert requires code 0.
        int[] result = {Integer.MIN_VALUE};
        CINUserAPIClient.signUpUser(mail, "kino1234", code -> result[0] = code);
        idleUntil("sign-up", () -> result[0] != Integer.MIN_VALUE, 10000);
        assertEquals(0, result[0]);
    }

    /** The coming screenings of a hall, earliest first. */
    private static List<CINScreening> screenings(String cinemaId, String hall) {
        List<CINScreening> result = new ArrayList<>();
        boolean[] done = {false};
        // Asks for the cinema's screenings from now to eight days ahead; only the screening
        // callback sets done.
        CINMovieAPIClient.getScreeningsByCinemaID(cinemaId, false, DateTime.now(), DateTime.now().plusDays(8), new CINMovieAPIClient.MovieAPIClientCallback() {
            @Override
            public void onScreeningReceived(List<CINScreening> screeningList) {
                for (CINScreening s : screeningList) {
                    if (hall.equals(s.getHall())) {
                        result.add(s);
                    }
                }
                done[0] = true;
            }

            @Override
            public void onScreeningGroupsReceived(List<CINScreeningGroup> screeningGroups) {
            }

            @Override
            public void onMovieListReceived(List<CINMovie> movieList) {
            }

            @Override
            public void onMovieBulkListReceived(List<CINMovieBulk> movieBulkList) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        idleUntil("screenings", () -> done[0], 10000);
        // Sorting by start makes get(0) the earliest show of the hall.
        result.sort((a, b) -> Long.compare(a.getStart().longValue(), b.getStart().longValue()));
        return result;
    }

    /** Seat plan, allocation and purchase with a test nonce; a seat is "row-number" or "row-number:priceId". */
    private static Booking buy(CINScreening screening, String... seats) {
        Booking booking = new Booking();
        booking.screening = screening;
        Object[] step = {null};
        // step is one shared slot, reset to null before each of the three calls, so each wait sees
        // only its own answer. Failure callbacks store a code instead.
        CINBookingApiClient.getSeatPlan(screening.getScreeningId(), plan -> step[0] = plan.getBookingTransactionId(), code -> step[0] = code);
        idleUntil("seat plan", () -> step[0] != null, 10000);
        booking.id = (String) step[0];
        List<CINSeatChoiseRequest> choices = new ArrayList<>();
        for (String seat : seats) {
            CINSeatChoiseRequest choice = new CINSeatChoiseRequest();
            // "A-3:p1" becomes seat A-3 with price p1; a bare "A-3" sends a null price id.
            choice.setSeatId(seat.split(":")[0]);
            choice.setPriceId(seat.contains(":") ? seat.split(":")[1] : null);
            choices.add(choice);
        }
        step[0] = null;
        CINBookingApiClient.allocateSeats(choices, booking.id, allocated -> step[0] = allocated.getTicketInfoDataContainer().getFullAmount(), code -> step[0] = code);
        idleUntil("allocation", () -> step[0] != null, 10000);
        // A successful allocation stores the full amount as a Float; anything else is a failure
        // code, which goes into the message.
        assertTrue("allocation failed: " + step[0], step[0] instanceof Float);
        // The amount is sent as the Float's string form, so 19.0f becomes "19.0".
        String amount = String.valueOf(step[0]);
        step[0] = null;
        // The purchase uses the full amount and a test nonce; success yields the payment info that
        // carries the retrieve code.
        CINPaymentApiClient.buyTicketsWithTransactionId(booking.id, amount, "fake-valid-nonce", null,
                info -> step[0] = info, code -> step[0] = code);
        idleUntil("purchase", () -> step[0] != null, 10000);
        assertTrue("purchase failed: " + step[0], step[0] instanceof CINPaymentInfoDataContainer);
        booking.payment = (CINPaymentInfoDataContainer) step[0];
        booking.retrieveCode = booking.payment.getRetrieveCode();
        return booking;
    }

    //==============
    // Screens
    //==============

    /** The list of the top My tickets overlay once it shows the given number of rows. */
    private static ListView ticketList(CINAppMainActivity main, int rows) {
        idleUntil("My tickets with " + rows + " rows", () -> {
            if (!(CINApplication.getFragmentManager().getTopFragment() instanceof CINUserTicketsFragment)) {
                return false;
            }
            ListView list = CINApplication.getFragmentManager().getTopFragment().getView().findViewById(R.id.user_tickets_fragment_listlayout);
            return list.getAdapter() != null && list.getAdapter().getCount() == rows;
        }, 15000);
        ListView list = CINApplication.getFragmentManager().getTopFragment().getView().findViewById(R.id.user_tickets_fragment_listlayout);
        // Measures and lays the list out at a fixed 1080 by 1920 before returning it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(ListView list, int position) {
        // Builds a new row view from the adapter rather than reading the list's children, so it
        // works for any position.
        return list.getAdapter().getView(position, null, list);
    }

    /** Movie, "date time, cinema" footer and seat count of a row (the booking null: only the count). */
    private static void assertRow(ListView list, int position, Booking booking, String seatCount) {
        View row = row(list, position);
        assertEquals(seatCount, text(row, R.id.layout_ticket_cell_seats));
        if (booking == null) {
            return;
        }
        CINUserTicket ticket = null;
        for (int i = 0; ticket == null; i++) { // the adapter holds all tickets, its count is of the rows
            CINUserTicket item = (CINUserTicket) list.getAdapter().getItem(i);
            ticket = booking.id.equals(item.getBookingTransactionId()) ? item : null;
        }
        assertEquals(movieName(booking), text(row, R.id.layout_ticket_cell_title));
        // The description must equal the movie's genres with at most two actors, and it must not
        // be empty.
        assertEquals(ticket.getMovieBulkObject().getGenresAndActorsStringWithMaxActors(2), text(row, R.id.layout_ticket_cell_description));
        assertFalse(text(row, R.id.layout_ticket_cell_description).isEmpty());
        DateTime start = new DateTime(booking.screening.getStart().longValue());
        // The footer is the screening start as "dd.MM.yyyy HH:mm", a comma and the cinema's name
        // from the ticket.
        assertEquals(start.toString("dd.MM.yyyy HH:mm") + ", " + ticket.getCinemaObject().getName(), text(row, R.id.layout_ticket_cell_footer));
    }

    private static long start(ListView list, int position) {
        // Parses the ticket's startTime string with Joda-Time and returns epoch millis, to compare
        // with a screening's start.
        return DateTime.parse(((CINUserTicket) list.getAdapter().getItem(position)).getStartTime()).getMillis();
    }

    private static String movieName(Booking booking) {
        // The expected name comes from the server's ticket for the booking, fetched again on each
        // call.
        return ticketOf(booking).getMovie();
    }

    private static CINUserTicket ticketOf(Booking booking) {
        CINUserTicket[] ticket = {null};
        // Failures are ignored, so only a successful reply ends the wait.
        CINBookingApiClient.getUserTickets(booking.id, t -> ticket[0] = t, code -> { });
        idleUntil("ticket " + booking.id, () -> ticket[0] != null, 10000);
        return ticket[0];
    }

    /** Opens My tickets from the drawer once it counts tickets; its list with the given number of rows. */
    private static ListView openMyTickets(CINAppMainActivity main, int rows) {
        // Clicking the drawer button only after the count shows means the tickets are already
        // loaded.
        idleUntil("drawer count", () -> main.mDrawerTicketsCountContainer.getVisibility() == View.VISIBLE, 10000);
        main.mDrawerButtonTickets.performClick();
        return ticketList(main, rows);
    }

    /** Opens My tickets from the drawer and the ticket at the row. */
    private static CINTicketDetailsFragment openDetails(CINAppMainActivity main, int position, int rows) {
        ListView list = openMyTickets(main, rows);
        // The clicked view is a row built by row(); position is passed as both position and id.
        list.performItemClick(row(list, position), position, position);
        idleFor(300);
        assertTrue(CINApplication.getFragmentManager().getTopFragment() instanceof CINTicketDetailsFragment);
        return (CINTicketDetailsFragment) CINApplication.getFragmentManager().getTopFragment();
    }

    private static List<String> seats(View details) {
        // Returns the seat texts in display order, one entry per child TextView.
        ViewGroup container = details.findViewById(R.id.layout_ticket_details_seat_container);
        List<String> seats = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            seats.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return seats;
    }

    private static void refresh(CINAppMainActivity main) {
        // The refresh listener is not exposed publicly, so the private mListener field is read by
        // reflection. setRefreshing(true) runs first, so the spinner is on as after a real pull.
        SwipeRefreshLayout layout = CINApplication.getFragmentManager().getTopFragment().getView().findViewById(R.id.swipeRefreshLayoutUserTickets);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an assertion rather than as a checked exception.
            throw new AssertionError(e);
        }
    }

    private static void restartServer() {
        try {
            // A failing start fails the test as an assertion error.
            server.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String text(CINAppMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    //==============
    // Issue 23: turning the device, refreshing without bookings, the system ending the app
    //==============

    @Test
    public void myTicketsStayListedAfterTurningTheDevice() {
        signUp("uli@example.com");
        buy(screenings("17", "Saal 1").get(0), "F-3");
        CINAppMainActivity main = startApp();
        ListView before = openMyTickets(main, 1);
        CINUserTicketsFragment tickets = (CINUserTicketsFragment) CINApplication.getFragmentManager().getTopFragment();
        // recreate destroys and rebuilds the activity. The same fragment object must come back
        // with a new list view that again shows the one ticket.
        main.recreate();
        idleUntil("the turned screen's list", () -> {
            ListView list = tickets.getView().findViewById(R.id.user_tickets_fragment_listlayout);
            // list != before proves the view was rebuilt rather than kept.
            return list != before && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        }, 10000);
    }

    @Test
    public void refreshWithoutBookingsStopsTheSpinnerAndEmptiesTheList() {
        signUp("pia@example.com");
        buy(screenings("17", "Saal 1").get(0), "F-5");
        CINAppMainActivity main = startApp();
        ListView list = openMyTickets(main, 1);
        // the stand-in forgets the booking: the same account now has none
        server.reset();
        // After the reset, the account is signed up again and the list refreshed; the spinner must
        // stop, and the list must be empty or have no adapter.
        signUp("pia@example.com");
        refresh(main);
        SwipeRefreshLayout layout = CINApplication.getFragmentManager().getTopFragment().getView().findViewById(R.id.swipeRefreshLayoutUserTickets);
        idleUntil("the refresh to end", () -> !layout.isRefreshing(), 10000);
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
    }

    @Test
    public void ticketDetailsAreBackAfterTheSystemEndedTheApp() {
        signUp("uwe@example.com");
        Booking booking = buy(screenings("17", "Saal 1").get(0), "E-4");
        CINAppMainActivity main = startApp();
        openDetails(main, 0, 1);
        Bundle state = new Bundle();
        // Saves the state as the system does before ending an app, then builds a new activity from
        // the same intent with that bundle.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        CINAppMainActivity restored = Robolectric.buildActivity(CINAppMainActivity.class, main.getIntent()).setup(state).get();
        idleFor(300);
        CINTicketDetailsFragment details = null;
        // The last CINTicketDetailsFragment among the restored fragments is kept; its booking
        // number must match the purchase.
        for (Fragment fragment : restored.getSupportFragmentManager().getFragments()) {
            details = fragment instanceof CINTicketDetailsFragment ? (CINTicketDetailsFragment) fragment : details;
        }
        assertEquals(booking.retrieveCode, text(details.getView(), R.id.layout_ticket_details_booking_number));
    }

    // Issue 21: download batches of the tickets manager and the cache

    @Test
    public void aBatchOverlappedByAReplyOrWithAFailedRequestLetsLaterDownloadsThrough() {
        signUp("ida@example.com");
        List<CINScreening> shows = screenings("17", "Saal 1");
        Booking a = buy(shows.get(0), "B-3");
        CINAppMainActivity main = startApp();
        idleUntil("drawer count", () -> main.mDrawerTicketsCountContainer.getVisibility() == View.VISIBLE, 10000);
        CINTicketsManager manager = CINTicketsManager.getInstance();
        Booking b = buy(shows.get(0), "B-4");
        Booking c = buy(shows.get(0), "C-1");
        // a second reply, with a booking bought meanwhile, comes while the first reply's batch downloads
        manager.onBookingIdsReceived(Arrays.asList(a.id, b.id));
        manager.onBookingIdsReceived(Arrays.asList(a.id, b.id, c.id));
        // The private getAndCacheTicketsInProcess flag tells when the batch has ended.
        idleUntil("the batch to end", () -> !(Boolean) ReflectionHelpers.getField(manager, "getAndCacheTicketsInProcess"), 10000);
        // All three tickets must be fetched, c included, even though its reply overlapped the
        // running batch.
        assertEquals(3, tickets(manager, 3).size());

        // one ticket request of a batch fails: a booking the stand-in does not know
        Booking d = buy(shows.get(0), "D-5");
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // The id "unknown" makes one request in the batch fail and shows the error dialog; d's
        // ticket must still get through, which gives four tickets.
        manager.onBookingIdsReceived(Arrays.asList(a.id, b.id, c.id, d.id, "unknown"));
        idleUntil("the error dialog", () -> ShadowDialog.getLatestDialog() != before, 10000);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(4, tickets(manager, 4).size());
    }

    @Test
    public void aSingleCachedObjectIsReadBack() throws Exception {
        CINUserTicket ticket = new CINUserTicket();
        ticket.setMovie("Sternenfahrer");
        ticket.setHall("Saal 1");
        CacheManager.getInstance().cacheElement(ticket, "ONE_TICKET");
        // Waits until the ONE_TICKET file in app storage is non-empty before reading it back.
        idleUntil("cache written", () -> RuntimeEnvironment.getApplication().getFileStreamPath("ONE_TICKET").length() > 0, 5000);
        CINUserTicket read = CacheManager.getInstance().readElement(CINUserTicket.class, "ONE_TICKET");
        assertEquals("Sternenfahrer", read.getMovie());
        assertEquals("Saal 1", read.getHall());
    }

    /** The list getTickets hands its listener once it holds the given number of tickets. */
    private static List<CINUserTicket> tickets(CINTicketsManager manager, int count) {
        List<List<CINUserTicket>> got = new ArrayList<>();
        manager.getTickets(list -> got.add(list));
        idleUntil(count + " tickets", () -> got.stream().anyMatch(list -> list != null && list.size() == count), 10000);
        return got.stream().filter(list -> list != null && list.size() == count).findFirst().get();
    }
}
