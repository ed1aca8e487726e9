/*
 * Runs one call of each API client against the local test server and checks what reaches the
 * client's callbacks. Every call goes through await, which gives the client a fresh Answer holder
 * and runs the main looper until a callback fills it, so the asynchronous answers can be read in
 * order. The booking test chains calls whose order matters: a seat plan opens a transaction,
 * allocation holds a seat in it, then a voucher and a payment complete it. The last test stops the
 * server and restarts it in a finally block, so later tests in the class still find it running.
 */
package de.talraro.talraro;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;

import de.talraro.talraro.api.CINBookingApiClient;
import de.talraro.talraro.api.CINCinemaAPIClient;
import de.talraro.talraro.api.CINLocationAPIClient;
import de.talraro.talraro.api.CINMovieAPIClient;
import de.talraro.talraro.api.CINMovieRatingAPIClient;
import de.talraro.talraro.api.CINPaymentApiClient;
import de.talraro.talraro.api.CINPersonAPIClient;
import de.talraro.talraro.api.CINRedeemVoucherAPIClient;
import de.talraro.talraro.api.CINSplashApiClient;
import de.talraro.talraro.api.CINUserAPIClient;
import de.talraro.talraro.api.CINVolleyRequest;
import de.talraro.talraro.model.CINAllocateSeats;
import de.talraro.talraro.model.CINCinema;
import de.talraro.talraro.model.CINMovie;
import de.talraro.talraro.model.CINMovieBulk;
import de.talraro.talraro.model.CINMovieRating;
import de.talraro.talraro.model.CINPaymentInfoDataContainer;
import de.talraro.talraro.model.CINPerson;
import de.talraro.talraro.model.CINScreening;
import de.talraro.talraro.model.CINScreeningGroup;
import de.talraro.talraro.model.CINSeatChoiseRequest;
import de.talraro.talraro.model.CINSeatDetails;
import de.talraro.talraro.model.CINSeatPlan;
import de.talraro.talraro.model.CINUserTicket;
import de.talraro.talraro.model.CINVoucher;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's own API clients against the backend stand-in: one call of each client class, and the state
 * changes that the jobs rest on (seat holds, purchases under the user's bookings, spent vouchers).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest extends AppTestSupport {

    /**
     * Limit for each awaited answer: idleUntil fails the test once this much wall-clock time
     * passes without the holder being set.
     */
    private static final long WAIT_MS = 15000;

    @Test
    public void catalogueCallsAnswerFromTheSeed() {
        // r::set hands the holder's setter to the client as its callback, and await returns
        // whatever that callback stored.
        List<String> states = await("states", r -> CINLocationAPIClient.getAllStates(r::set));
        assertTrue(states.containsAll(Arrays.asList("Berlin", "Brandenburg", "Hamburg")));

        List<CINCinema> near = await("cinemas near", r -> CINCinemaAPIClient.getAllCinemasForCountryCode("de", new LatLng(52.52, 13.41), 5f, r::set));
        List<String> nearIds = new ArrayList<>();
        for (CINCinema cinema : near) {
            nearIds.add(cinema.getCinemaId());
        }
        // The list comparison checks the order of the cinemas as well as their ids, not just
        // membership.
        assertEquals(Arrays.asList("17", "31", "23"), nearIds);

        // The movie client answers through a callback interface with several methods, so Movies
        // routes the received list into the holder.
        List<CINMovie> topTen = await("top ten", r -> CINMovieAPIClient.getMovieCharts("de", new Movies(r)));
        assertEquals(8, topTen.size());
        assertEquals("Sternenfahrer (3D)", topTen.get(0).getName());

        CINPerson person = await("person", r -> CINPersonAPIClient.getPersonForExactName("Anna Weber", r::set));
        assertEquals(1L, person.getMoviepersonid());

        // A rating of this device counts into the average of the bulk (seeded 3.0 over 1).
        CINMovieRating mine = new CINMovieRating();
        mine.setMovieBulkId(12);
        mine.setRating(1);
        // This write takes no callback, so it is not awaited and may still be in flight when the
        // polling below starts.
        CINMovieRatingAPIClient.createOrUpdateMovieRating(mine);
        CINMovieRating average = null;
        // Polls up to 50 times until the write is counted: adding a rating of 1 to the seeded one
        // gives (3 + 1) / 2 = 2.0 over a count of 2.
        for (int i = 0; i < 50 && (average == null || average.getCount() < 2); i++) {
            average = await("average rating", r -> CINMovieRatingAPIClient.getAverageMovieRatingsWithBulkIds(Collections.singletonList(12L), r::set));
        }
        assertEquals(2, average.getCount());
        assertEquals(2.0f, average.getAverage(), 0.01f);

        // The failure callback stores null so that await returns instead of timing out, and
        // assertNotNull then reports the failure.
        Bitmap splash = await("splash image", r -> CINSplashApiClient.getSplashImage("splash960x640.jpg", r::set, () -> r.set(null)));
        assertNotNull(splash);
    }

    @Test
    public void heldSeatIsTakenForOthersAndABoughtBookingBelongsToTheUser() {
        // A status of 0 means the call succeeded, as the sign-in checks in the next test also
        // show.
        assertEquals(0, (int) await("sign up", r -> CINUserAPIClient.signUpUser("lena@example.com", "popcorn42", r::set)));
        String screeningId = futureScreening("17");

        CINSeatPlan first = seatPlan(screeningId);
        CINSeatDetails free = null;
        // Copying the map into a TreeMap visits the seats in key order, so the first free seat of
        // category c1 is the same on every run. The free == null check keeps that first match.
        for (CINSeatDetails s : new TreeMap<>(first.getSeatDataContainer().getSeatMap()).values()) {
            if (free == null && s.getAllocation().equals("FREE") && s.getCategoryId().equals("c1")) {
                free = s;
            }
        }
        assertNotNull("no free Parkett seat", free);
        final CINSeatDetails seat = free;
        // On error the holder gets null, and the next assertion then fails with a
        // NullPointerException.
        CINAllocateSeats held = await("allocate", r -> CINBookingApiClient.allocateSeats(choice(seat), first.getBookingTransactionId(), r::set, code -> r.set(null)));
        assertEquals(first.getBookingTransactionId(), held.getBookingTransactionId());
        assertEquals(10.99f, held.getTicketInfoDataContainer().getFullAmount(), 0.001f);

        // Another transaction sees the seat taken and cannot hold it.
        CINSeatPlan second = seatPlan(screeningId);
        // Each seat-plan call opens its own booking transaction, so the two ids differ.
        assertNotEquals(first.getBookingTransactionId(), second.getBookingTransactionId());
        assertNotEquals("FREE", second.getSeatDataContainer().getSeatMap().get(seat.getId()).getAllocation());
        // The callbacks swap roles here: success stores 0 and the error callback stores its code,
        // so await yields the refusal code -402.
        int refused = await("allocate refused", r -> CINBookingApiClient.allocateSeats(choice(seat), second.getBookingTransactionId(),
                a -> r.set(0), r::set));
        assertEquals(-402, refused);

        CINVoucher voucher = await("voucher", r -> CINRedeemVoucherAPIClient.redeemVoucher("TEST5", first.getBookingTransactionId(), r::set,
                code -> r.set(null)));
        assertEquals(5.0f, voucher.getVoucherAmount(), 0.001f);
        // An error is stored as "error <code>", so a failure shows up in the startsWith check
        // instead of as null.
        String token = await("client token", r -> CINPaymentApiClient.getClientToken(r::set, code -> r.set("error " + code)));
        assertFalse(token.startsWith("error"));

        // The transaction must not be among the user's bookings yet; together with the check after
        // buying, this shows that the purchase adds it.
        List<String> before = await("booking ids before", r -> CINBookingApiClient.getBookingIds(r::set, code -> r.set(null)));
        assertFalse(before.contains(first.getBookingTransactionId()));
        // The amount is passed as text (10.99 becomes "10.99"), along with the voucher code that
        // was already redeemed on this transaction.
        CINPaymentInfoDataContainer paid = await("buy", r -> CINPaymentApiClient.buyTicketsWithTransactionId(first.getBookingTransactionId(),
                String.valueOf(held.getTicketInfoDataContainer().getFullAmount()), "test-nonce-1", "TEST5", r::set, code -> r.set(null)));
        assertEquals(6, paid.getRetrieveCode().length());

        List<String> bookingIds = await("booking ids", r -> CINBookingApiClient.getBookingIds(r::set, code -> r.set(null)));
        assertTrue(bookingIds.contains(first.getBookingTransactionId()));
        CINUserTicket ticket = await("ticket", r -> CINBookingApiClient.getUserTickets(first.getBookingTransactionId(), r::set, code -> r.set(null)));
        assertTrue(ticket.isLoaded());
        assertEquals(paid.getRetrieveCode(), ticket.getRetrieveCode());
        assertEquals(1, ticket.getSeats().size());

        // The voucher is spent by the purchase: it answers -101 on the other transaction.
        assertEquals(-101, (int) await("spent voucher", r -> CINRedeemVoucherAPIClient.redeemVoucher("TEST5", second.getBookingTransactionId(),
                v -> r.set(0), r::set)));
    }

    @Test
    public void voucherAndAccountErrorsReachTheCallbacks() {
        // The account is already in the seed, so signing up again answers -10. A wrong password
        // gives -106 and an unknown user gives -105.
        assertEquals(-10, (int) await("sign up again", r -> CINUserAPIClient.signUpUser("max@example.com", "anders", r::set)));
        assertEquals(-106, (int) await("wrong password", r -> CINUserAPIClient.signInUser("max@example.com", "falsch", r::set)));
        assertEquals(-105, (int) await("unknown user", r -> CINUserAPIClient.signInUser("niemand@example.com", "kino1234", r::set)));
        assertEquals(0, (int) await("sign in", r -> CINUserAPIClient.signInUser("max@example.com", "kino1234", r::set)));
        assertEquals(0, (int) await("forgot password", r -> CINUserAPIClient.getForgottenPassword("max@example.com", r::set)));
        // The new password comes first and the old one second, as the next two sign-ins show: the
        // old password now fails and the new one succeeds.
        assertEquals(0, (int) await("change password", r -> CINUserAPIClient.changePassword("kino5678", "kino1234", r::set)));
        assertEquals(-106, (int) await("old password", r -> CINUserAPIClient.signInUser("max@example.com", "kino1234", r::set)));
        assertEquals(0, (int) await("new password", r -> CINUserAPIClient.signInUser("max@example.com", "kino5678", r::set)));

        // A fresh transaction in another cinema that is never paid; it serves only to test the
        // voucher error codes.
        String tx = seatPlan(futureScreening("23")).getBookingTransactionId();
        assertEquals(-101, redeemError("USED", tx));
        assertEquals(-102, redeemError("OLD", tx));
        assertEquals(-100, redeemError("NOSUCHCODE", tx));
    }

    //==============
    // Helpers
    //==============

    /** Starts a call that hands its answer to the holder, and runs the main looper until it is there. */
    private static <T> T await(String what, Consumer<Answer<T>> call) {
        // Each call gets its own holder, so an answer that arrives late cannot fill a later await.
        Answer<T> answer = new Answer<>();
        call.accept(answer);
        // The wait ends on mAnswered, not on a non-null value, so a callback that stores null
        // still counts as an answer.
        idleUntil(what, () -> answer.mAnswered, WAIT_MS);
        return answer.mValue;
    }

    /**
     * One-shot holder for a callback's result. The volatile fields let the polling loop see a
     * value written on another thread.
     */
    private static class Answer<T> {
        volatile T mValue;
        volatile boolean mAnswered;

        void set(T value) {
            // The value is written before the flag, so once the flag reads true the value is
            // visible too.
            mValue = value;
            mAnswered = true;
        }
    }

    private static String futureScreening(String cinemaId) {
        DateTime now = DateTime.now();
        // Asks for the cinema's screenings in the next eight days and takes the last one in the
        // returned list; the assertion rules out an empty list before get is called.
        List<CINScreening> screenings = await("screenings", r -> CINMovieAPIClient.getScreeningsByCinemaID(cinemaId, false, now, now.plusDays(8), new Movies(r)));
        assertFalse("no screenings in cinema " + cinemaId, screenings.isEmpty());
        return screenings.get(screenings.size() - 1).getScreeningId();
    }

    private static CINSeatPlan seatPlan(String screeningId) {
        CINSeatPlan plan = await("seat plan", r -> CINBookingApiClient.getSeatPlan(screeningId, r::set, code -> r.set(null)));
        assertNotNull("no seat plan", plan);
        return plan;
    }

    private static List<CINSeatChoiseRequest> choice(CINSeatDetails seat) {
        CINSeatChoiseRequest choice = new CINSeatChoiseRequest();
        choice.setSeatId(seat.getId());
        choice.setCategoryId(seat.getCategoryId());
        // Each choice is for a single seat with the fixed price id p1.
        choice.setPriceId("p1");
        return Collections.singletonList(choice);
    }

    private static int redeemError(String code, String tx) {
        // Success stores 0 and the error callback stores its code, so the return value is the
        // voucher's error code.
        return await("voucher " + code, r -> CINRedeemVoucherAPIClient.redeemVoucher(code, tx, v -> r.set(0), r::set));
    }

    /** The movie client's one callback for all its answers. */
    @SuppressWarnings("unchecked")
    private static class Movies implements CINMovieAPIClient.MovieAPIClientCallback {
        /**
         * The holder has a raw type, so any of the received list types can be stored in it; this
         * is why the unchecked warning is suppressed.
         */
        private final Answer mResult;

        Movies(Answer<?> result) {
            mResult = result;
        }

        @Override
        public void onScreeningReceived(List<CINScreening> screeningList) {
            mResult.set(screeningList);
        }

        @Override
        public void onScreeningGroupsReceived(List<CINScreeningGroup> screeningGroups) {
            mResult.set(screeningGroups);
        }

        @Override
        public void onMovieListReceived(List<CINMovie> movieList) {
            mResult.set(movieList);
        }

        @Override
        public void onMovieBulkListReceived(List<CINMovieBulk> movieBulkList) {
            mResult.set(movieBulkList);
        }

        /**
         * Errors are ignored here, so a failing call ends in await's timeout; failing() overrides
         * this method to hand the error on.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    @Test
    public void movieCallsReportAnUnreachableServerToTheirCallback() throws Exception {
        // Clearing Volley's cache keeps earlier answers from being served while the server is
        // down, which would reach the success callbacks.
        CINVolleyRequest.queue.getCache().clear();
        server.stop();
        try {
            DateTime now = DateTime.now();
            List<String> movieIds = Collections.singletonList("101");
            // The result arrives as an Object, because the holder takes either a list or an error;
            // the instanceof check requires the error.
            assertTrue(await("screenings by movies", r -> CINMovieAPIClient.getScreeningsByMoviesAndLocation(movieIds, 52.52, 13.41, now, now.plusDays(2), 5f, failing(r))) instanceof VolleyError);
            assertTrue(await("screenings by cinema", r -> CINMovieAPIClient.getScreeningsByCinemaID("17", true, now, now.plusDays(2), failing(r))) instanceof VolleyError);
            assertTrue(await("screenings by location", r -> CINMovieAPIClient.getScreeningsByLocation(52.52, 13.41, now, now.plusDays(2), 5f, failing(r))) instanceof VolleyError);
            assertTrue(await("movies by ids", r -> CINMovieAPIClient.getMoviesByMovieIds(movieIds, 1, failing(r))) instanceof VolleyError);
            assertTrue(await("top ten", r -> CINMovieAPIClient.getMovieCharts("de", failing(r))) instanceof VolleyError);
        } finally {
            server.start();
        }
    }

    /** A movie callback that hands on the error too. */
    private static Movies failing(Answer<Object> result) {
        // result is typed Answer<Object>, so the anonymous subclass can store the VolleyError in
        // the same holder.
        return new Movies(result) {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.set(error);
            }
        };
    }
}
