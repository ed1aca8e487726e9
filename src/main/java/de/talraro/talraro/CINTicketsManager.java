/*
 * Keeps the user's booked tickets in a single shared instance. It fetches booking IDs from the
 * booking API and downloads tickets only for IDs not already cached. It then attaches cinema and
 * movie-bulk objects to those tickets, appends them to the cached list, sorts that list by start
 * time with the latest first, and writes tickets and IDs back through CacheManager. Results go to
 * the UserTicketsListener stored by getTickets, and the active-ticket count is posted on the
 * EventBus after each merge and on a five-minute timer. The manager is itself the success and
 * error callback for the booking client, so the listener, the expected response count and the
 * in-memory caches are shared by overlapping async responses. Error paths show dialogs on
 * mParentActivity, so setParentActivity must be called before them.
 */
package de.talraro.talraro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.VolleyError;

import de.talraro.talraro.api.CINBookingApiClient;
import de.talraro.talraro.api.CINCinemaAPIClient;
import de.talraro.talraro.api.CINMovieAPIClient;
import de.talraro.talraro.model.CINCinema;
import de.talraro.talraro.model.CINMovie;
import de.talraro.talraro.model.CINMovieBulk;
import de.talraro.talraro.model.CINPaymentInfoDataContainer;
import de.talraro.talraro.model.CINScreening;
import de.talraro.talraro.model.CINScreeningGroup;
import de.talraro.talraro.model.CINUserTicket;
import de.talraro.talraro.util.CINDateUtil;
import de.talraro.talraro.util.EventBusMessages.CINDefaultMessageEvent;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

public class CINTicketsManager implements CINBookingApiClient.BookingIdsAPIClientCallback
                                            ,CINBookingApiClient.ErrorAPIClientCallback
                                            ,CINBookingApiClient.TicketsAPIClientCallback {
    // Hide instances
    private static CINTicketsManager instance = null;

    // Active tickets
    private int activeTicketsCount;

    /**
     * 5 * 60 * 1000 = 300000 ms, used both as the first delay and as the period.
     */
    private static final int TIMER_REPEAT_TIME = 5 * 60 * 1000; //5 minutes
    private Timer timer;

    /**
     * Hours added to a ticket's start time before comparing with now: a ticket starting at 20:00
     * is still active at 21:59 and counts as redeemed at 22:01.
     */
    private static final int TICKET_FILM_DURATION = 2;

    private CINAppMainActivity mParentActivity;

    private List<CINUserTicket> mUserTickets;
    private List<CINMovieBulk> mMovieBulks;
    private List<CINCinema> mCinemas;
    private List<Number> mMovieIds;

    /**
     * Number of onTicketsReceived responses the current batch waits for, taken from the size of
     * idsNeedToCache.
     */
    private int bookingIdsCount;
    /**
     * Countdown used by checkBookingSummaryComplete; the listener fires when it reaches zero.
     */
    private int checkingTicketsCompleteCount;
    Context context = CINApplication.getContext();
    private UserTicketsListener userTicketsListener;
    /**
     * In-memory mirrors of the "BOOKING_IDS" and "TICKETS" cache entries; while empty, the getters
     * read from CacheManager instead.
     */
    private List<String> cachedIds;
    private List<CINUserTicket> cachedTickets;
    /**
     * IDs from the latest non-empty booking ID list that were not yet cached; null until
     * onBookingIdsReceived first gets such a list, and emptied once they are stored.
     */
    private List<String> idsNeedToCache;
    /**
     * Lets only one download batch run at a time; set in onBookingIdsReceived and cleared at the
     * end of onMovieBulkListReceived or when a request fails.
     */
    private boolean getAndCacheTicketsInProcess = false;

    // Private construktor
    private CINTicketsManager() {
        mUserTickets = new ArrayList<>();
        cachedIds = new ArrayList<>();
        cachedTickets = new ArrayList<>();
    }

    /**
     * Returns the current tickets manager instance.
     */
    public static synchronized CINTicketsManager getInstance() {
        // The method is synchronized, so the timer thread and the UI thread cannot each create an
        // instance.
        if (instance == null)
            instance = new CINTicketsManager();
        return instance;
    }

    /**
     * Starts a timer that periodically recounts the active tickets.
     */
    public void startTimer() {
        // Each call creates a new Timer, and cancelTimer stops only the one stored here last.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, so the count is taken on the UI
                // thread, which alone changes the ticket lists.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        activeTicketsCount = 0;
                        updateTicketsCount();
                    }
                });
            }
        };
        timer.schedule(timerTask, TIMER_REPEAT_TIME, TIMER_REPEAT_TIME);
    }

    /**
     * Stops the currently running timer.
     */
    public void cancelTimer() {
        if (timer != null)
            timer.cancel();
    }

    /**
     * The reply arrives in onBookingIdsReceived, or in onErrorReceived on failure, because this
     * object is passed as both callbacks.
     */
    public void getTickets(final UserTicketsListener listener){
        userTicketsListener = listener;
        CINBookingApiClient.getBookingIds(this, this);
    }

    /**
     * Counts the active tickets among the cached tickets and posts the number.
     */
    private void updateTicketsCount() {
        try {
            Log.d("TAG", "tickets count updated");
            // Reset here because computeRedeemedActiveTickets adds to the shared field rather than
            // to a local counter. If reading the cache throws, the stack trace is printed and no
            // count is posted.
            activeTicketsCount = 0;
            List<CINUserTicket> updatedTickets = getCachedTickets();
            computeRedeemedActiveTickets(updatedTickets);
            postActiveTicketsCount();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method check all tickets and count them by active or redeemed tickets.
     * @param updatedTickets list of ticket for fill field with active or redeemed
     * return the same list of tickets.
     */
    public List<CINUserTicket> computeRedeemedActiveTickets (List<CINUserTicket> updatedTickets){
        // Marks the ticket objects in place and increments activeTicketsCount for each active one.
        // Tickets without a start time are neither marked nor counted.
        for (CINUserTicket userTicket : updatedTickets) {
            if (userTicket.getStartTime() != null) {
                if (CINDateUtil.getTicketDateTime(userTicket.getStartTime()).plusHours(TICKET_FILM_DURATION).isBefore(DateTime.now())) {
                    userTicket.setRedeemed(true);
                } else {
                    userTicket.setRedeemed(false);
                    activeTicketsCount = activeTicketsCount + 1;
                }
            }
        }
        return updatedTickets;
    }

    @Override
    public void onBookingIdsReceived(final List<String> ids) {
        // A reply that arrives while a batch downloads leaves that batch's lists and count alone;
        // the batch reports to the latest listener when it ends.
        if (getAndCacheTicketsInProcess) {
            return;
        }
        // An empty ID list is reported to the listener as null, not as an empty list.
        if(ids.size() > 0) {
            bookingIdsCount = 0;
            try {
                cachedIds = getCachedBookingIds();
                // Example: API IDs [A, B, C] with cached IDs [A] give [B, C], so bookingIdsCount
                // becomes 2.
                idsNeedToCache = getBookingIdsNeedToCache(ids, cachedIds);

                bookingIdsCount = idsNeedToCache.size();
                // Cleared so that onTicketsReceived compares only this batch's downloads against
                // bookingIdsCount.
                mUserTickets.clear();
                if (bookingIdsCount > 0) {
                    if(!getAndCacheTicketsInProcess) {
                        getAndCacheTicketsInProcess = true;
                        for (String id : idsNeedToCache) {
                            // One request per missing ID. Responses come back in any order through
                            // onTicketsReceived.
                            CINBookingApiClient.getUserTickets(id, this, this);
                        }
                    }
                } else {
                    // Everything is already cached, so the listener gets the cached list and the
                    // count is recomputed without any ticket downloads.
                    if(userTicketsListener != null){
                        userTicketsListener.onTicketsReceivedFromCache(getCachedTickets());
                    }
                    updateTicketsCount();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if(userTicketsListener != null){
                userTicketsListener.onTicketsReceivedFromCache(null);
            }
        }
    }

    /**
     * Posts a message on the event bus to signal the amount of currently active tickets.
     */
    private void postActiveTicketsCount() {
        EventBus.getDefault().post(new CINDefaultMessageEvent("kTICKETS_RECEIVED_EVENT_MESSAGE", activeTicketsCount));
    }

    /**
     * Keeps the API order and skips null IDs. An ID that appears twice in apiIds and is not cached
     * is returned twice.
     */
    private List<String> getBookingIdsNeedToCache(List<String> apiIds, List<String> cachedIds) {
        List<String> resultIds = new ArrayList<>();
        for (String apiId : apiIds) {
            boolean isCached = false;
            for (String cacheId : cachedIds) {
                if (apiId != null && apiId.equals(cacheId)) {
                    isCached = true;
                    break;
                }
            }
            if (apiId != null && !isCached) {
                resultIds.add(apiId);
            }
        }
        return resultIds;
    }

    /**
     * This method check booking summary complete request and if booking summary has
     * not full data this method requests the tickets again and fill all empty fields in tickets.
     * @param currentTickets list of tickets all the fields of which should be filled.
     * @param userTicketsCompleteListener listener that is called when all fields are filled.
     */
    public void checkBookingSummaryComplete(final List<CINUserTicket> currentTickets, final UserTicketsCompleteListener userTicketsCompleteListener){
        try {
            // The countdown starts from the number of cached tickets. If reading the cache fails,
            // it keeps its previous value. It is then decremented once for each complete ticket in
            // the loop and once for each refetch response.
            checkingTicketsCompleteCount = getCachedTickets().size();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for(final CINUserTicket currentTicket: currentTickets) {
            // A ticket is complete when its QR file, seats, cinema name, hall, movie and start
            // time are non-empty and its cinema and movie-bulk IDs are positive.
            if (currentTicket.getQrCodeFile() != null && currentTicket.getQrCodeFile().length() != 0
                    && currentTicket.getSeats() != null && currentTicket.getSeats().size() != 0
                    && currentTicket.getCinema() != null && currentTicket.getCinema().length() != 0
                    && currentTicket.getCinemaId() > 0
                    && currentTicket.getHall() != null && currentTicket.getHall().length() != 0
                    && currentTicket.getMovie() != null && currentTicket.getMovie().length() != 0
                    && currentTicket.getMovieBulkId() > 0
                    && currentTicket.getStartTime() != null && currentTicket.getStartTime().length() != 0) {
                checkingTicketsCompleteCount--;
                continue;
            }
            // Example: 3 cached tickets and 3 current tickets with one incomplete leave the
            // counter at 1 after the loop; this response brings it to 0, which caches the list and
            // notifies the listener.
            CINBookingApiClient.getUserTickets(currentTicket.getBookingTransactionId(), new CINBookingApiClient.TicketsAPIClientCallback() {
                @Override
                public void onTicketsReceived(CINUserTicket uploadedTicket) {
                    // Copies server data into the caller's own ticket object, so currentTickets is
                    // updated in place before it is cached.
                    fillTicketFields(currentTicket, uploadedTicket);
                    checkingTicketsCompleteCount--;
                    if (checkingTicketsCompleteCount == 0) {
                        cacheUserTickets(currentTickets);
                        userTicketsCompleteListener.onUserTicketsComplete();
                    }
                }
            }, this);
        }
        // Covers the case where every ticket was already complete and no request was sent.
        if(checkingTicketsCompleteCount == 0){
            userTicketsCompleteListener.onUserTicketsComplete();
        }
    }

    /**
     * Delete all information about user tickets in cache.
     */
    public void deleteTickets(){
        // Clears both the stored entries and the in-memory mirrors, so the next read goes back to
        // CacheManager.
        CacheManager.getInstance().removeElement("TICKETS");
        CacheManager.getInstance().removeElement("BOOKING_IDS");
        cachedTickets.clear();
        cachedIds.clear();
    }

    private List<CINUserTicket> getCachedTickets() throws IOException {
        // A non-empty in-memory list wins; an empty one causes a disk read on every call. When the
        // memory list is returned, callers that modify the result also modify cachedTickets.
        return cachedTickets.size() != 0 ? cachedTickets : CacheManager.getInstance().readListOfTickets();
    }

    private List<String> getCachedBookingIds() throws IOException {
        return cachedIds.size() != 0 ? cachedIds : CacheManager.getInstance().readListOfBookingIds();
    }

    public void setParentActivity(CINAppMainActivity parentActivity) {
        mParentActivity = parentActivity;
    }

    private void cacheUserTickets(List<CINUserTicket> cachedUserTickets) {
        // Replaces the whole stored list under "TICKETS".
        CacheManager.getInstance().cacheElement(cachedUserTickets, "TICKETS");
    }

    private void cacheBookingIds(List<String> bookingIds) {
        CacheManager.getInstance().cacheElement(bookingIds, "BOOKING_IDS");
    }

    /**
     * Returns nothing; the count is delivered as a kTICKETS_RECEIVED_EVENT_MESSAGE event by
     * updateTicketsCount.
     */
    public void getActiveTicketsCount() {
        updateTicketsCount();
    }

    @Override
    public void onErrorReceived(int errorCode) {
        // A failed ticket request ends the running batch; its IDs stay uncached, so the next
        // getTickets downloads them again.
        getAndCacheTicketsInProcess = false;
        // For code -106, the main activity's pager switches to the map page and a logout event is
        // posted; mParentActivity must be set for this.
        if(errorCode == -106){
            mParentActivity.mViewPager.setCurrentItem(CINAppMainActivity.kVIEWPAGER_ITEM_MAP);
            EventBus.getDefault().post(new CINDefaultMessageEvent("kUSER_LOGOUT_EVENT_MESSAGE", null));
        }
        // With a listener set, the listener falls back to the cached tickets and a dialog appears
        // only for code -1, shown as -999. Without a listener, the dialog for the received code is
        // shown.
        if(userTicketsListener != null) {
            try {
                userTicketsListener.onTicketsReceivedFromCache(getCachedTickets());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(errorCode == -1){
                CINErrorHandler.getErrorDialog(mParentActivity, -999).show();
            }
        } else {
            CINErrorHandler.getErrorDialog(mParentActivity, errorCode).show();
        }
    }

    @Override
    public void onTicketsReceived(CINUserTicket ticket) {
        mUserTickets.add(ticket);

        // The batch is complete once as many tickets have arrived as bookingIdsCount expects.
        if(mUserTickets.size() == bookingIdsCount) {
            // The loop runs over a copy because tickets are removed from mUserTickets inside it.
            List<CINUserTicket> finalUserTickets = new ArrayList<>();
            finalUserTickets.addAll(mUserTickets);
            for (int i = 0, size = finalUserTickets.size(); i<=size-1; i++) {
                CINUserTicket userTicket = finalUserTickets.get(i);
                if (!userTicket.isLoaded()) {
                    // Tickets that did not load are dropped, and their IDs leave idsNeedToCache,
                    // so the IDs are not stored as cached and are requested again on the next
                    // getTickets.
                    idsNeedToCache.remove(userTicket.getBookingTransactionId());
                    mUserTickets.remove(userTicket);
                }
            }
            getCinemas(mUserTickets, null);
        }
    }

    /**
     * Shared by the batch download, where buyTicketListener is null, and by saveBookingInfo. It
     * replaces mUserTickets with the given tickets, requests their cinemas, then their movie bulks
     * inside that callback, and finally merges everything into the cache.
     */
    private void getCinemas(final List<CINUserTicket> tickets,final BuyTicketListener buyTicketListener) {
        List<String> cinemaIds = new ArrayList<>();
        mMovieIds = new ArrayList<>();
        mUserTickets = tickets;
        for (CINUserTicket userTicket: tickets) {
            // Cinema IDs are sent as strings, while movie-bulk IDs are kept as Numbers for the
            // movie request.
            cinemaIds.add(String.valueOf(userTicket.getCinemaId()));
            mMovieIds.add(userTicket.getMovieBulkId());
        }
        CINCinemaAPIClient.getAllCinemasReducedForCinemaIds(cinemaIds, new CINCinemaAPIClient.CinemaAPIClientCallback() {
            @Override
            public void onCinemasReceived(List<CINCinema> cinemas) {
                mCinemas = cinemas;
                CINMovieAPIClient.getMovieBulksByMovieIds(mMovieIds, 10, new CINMovieAPIClient.MovieAPIClientCallback() {
                    @Override
                    public void onScreeningGroupsReceived(List<CINScreeningGroup> screenings) {}

                    @Override
                    public void onScreeningReceived(List<CINScreening> screenings) {}

                    @Override
                    public void onMovieListReceived(List<CINMovie> movieList) {}

                    @Override
                    public void onMovieBulkListReceived(List<CINMovieBulk> movieBulks) {
                        mMovieBulks = movieBulks;
                        // Attaches cinema and bulk objects before the tickets are added to the
                        // cached list.
                        setTicketsCinemasBulks();
                        if(idsNeedToCache != null) {
                            cachedIds.addAll(idsNeedToCache);
                            cacheBookingIds(cachedIds);
                            // Stored once; a later merge such as saveBookingInfo must not add them again.
                            idsNeedToCache.clear();
                        }
                        try {
                            // Loads the stored list when memory is empty, so new tickets are
                            // appended to it instead of replacing it.
                            cachedTickets = getCachedTickets();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        cachedTickets.addAll(mUserTickets);
                        // The latest start time comes first: a 20:00 ticket sorts before an 18:00
                        // one.
                        sortUserTickets(cachedTickets);
                        if(userTicketsListener != null){
                            userTicketsListener.onTicketsReceivedFromCache(cachedTickets);
                        }
                        if(buyTicketListener != null){
                            buyTicketListener.onTicketBought();
                        }
                        cacheUserTickets(cachedTickets);
                        // Recount active tickets from the cached tickets
                        updateTicketsCount();
                        // Ends the batch begun in onBookingIdsReceived, so the next ID list may
                        // start a new one.
                        if(getAndCacheTicketsInProcess){
                            if(userTicketsListener != null){
                                try {
                                    userTicketsListener.onTicketsReceivedFromCache(getCachedTickets());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            getAndCacheTicketsInProcess = false;
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Movie-bulk failures end the batch and show a dialog on mParentActivity.
                        getAndCacheTicketsInProcess = false;
                        CINErrorHandler.getErrorDialog(mParentActivity, CINErrorHandler.getErrorCode(error)).show();
                    }
                });
            }
        });
    }

    /**
     * Movie bulks are matched by numeric ID and cinemas by comparing the ticket's cinema ID as a
     * string. The first match wins, and tickets with no match are left unchanged.
     */
    private void setTicketsCinemasBulks() {
        for (CINUserTicket ticket: mUserTickets) {
            for (CINMovieBulk movieBulk: mMovieBulks) {
                if(ticket.getMovieBulkId() == movieBulk.getMovieBulkId()) {
                    ticket.setMovieBulkObject(movieBulk);
                    break;
                }
            }
            for (CINCinema cinema: mCinemas) {
                if(String.valueOf(ticket.getCinemaId()).equals(cinema.getCinemaId())) {
                    ticket.setCinemaObject(cinema);
                    break;
                }
            }
        }
    }

    /**
     * Each time when user complete the purchase of the ticket method should be called that will store ticket in cache
     */
    public void saveBookingInfo(final String bookingTransactionId, final CINPaymentInfoDataContainer dataContainer, final BuyTicketListener listener) {
        // The new ticket starts with the data known at payment time (passbook, retrieve code, QR
        // file); the server response fills in the rest.
        final CINUserTicket userTicket = new CINUserTicket();
        userTicket.setBookingTransactionId(bookingTransactionId);
        userTicket.setPassBookFile(dataContainer.getPassBookFile());
        userTicket.setRetrieveCode(dataContainer.getRetrieveCode());
        userTicket.setQrCodeFile(dataContainer.getQrCodeFile());
        try {
            // Loaded before the request so the callback appends to the current lists.
            cachedIds = getCachedBookingIds();
            cachedTickets = getCachedTickets();
            CINBookingApiClient.getUserTickets(bookingTransactionId, new CINBookingApiClient.TicketsAPIClientCallback() {
                @Override
                public void onTicketsReceived(CINUserTicket uploadedTicket) {
                    // A null response changes nothing, and the buy listener is not called.
                    if(uploadedTicket != null) {
                        fillTicketFields(userTicket, uploadedTicket);
                        final List<CINUserTicket> tickets = new ArrayList<>();
                        tickets.add(userTicket);
                        // The ID is stored at once, before the cinema and movie data arrive.
                        cachedIds.add(bookingTransactionId);
                        cacheBookingIds(cachedIds);
                        getCinemas(tickets, listener);
                    }
                }
            }, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Descriptive fields are always overwritten. The passbook, retrieve code and QR file are taken
     * from the server only when still null, so values from the purchase flow are kept.
     */
    private void fillTicketFields(CINUserTicket currentTicket, CINUserTicket uploadedTicket){
        currentTicket.setMovie(uploadedTicket.getMovie());
        currentTicket.setHall(uploadedTicket.getHall());
        currentTicket.setType3d(uploadedTicket.isType3d());
        currentTicket.setCinema(uploadedTicket.getCinema());
        currentTicket.setCinemaId(uploadedTicket.getCinemaId());
        currentTicket.setMovieBulkId(uploadedTicket.getMovieBulkId());
        currentTicket.setSeats(uploadedTicket.getSeats());
        currentTicket.setStartTime(uploadedTicket.getStartTime());
        currentTicket.setTypeOmU(uploadedTicket.isTypeOmU());
        currentTicket.setTypeOV(uploadedTicket.isTypeOV());
        currentTicket.setTarifSummary(uploadedTicket.getTarifSummary());
        if(currentTicket.getPassBookFile() == null){
            currentTicket.setPassBookFile(uploadedTicket.getPassBookFile());
        }
        if(currentTicket.getRetrieveCode() == null){
            currentTicket.setRetrieveCode(uploadedTicket.getRetrieveCode());
        }
        if(currentTicket.getQrCodeFile() == null){
            currentTicket.setQrCodeFile(uploadedTicket.getQrCodeFile());
        }
    }

    private void sortUserTickets(List<CINUserTicket> tickets) {
        Collections.sort(tickets, new Comparator<CINUserTicket>() {
            @Override
            public int compare(CINUserTicket lhs, CINUserTicket rhs) {
                DateTime lhsStartDateTime = CINDateUtil.getTicketDateTime(lhs.getStartTime());
                DateTime rhsStartDateTime = CINDateUtil.getTicketDateTime(rhs.getStartTime());
                // Returns 1 when lhs starts earlier, so later start times sort first; equal times
                // compare as 0.
                return lhsStartDateTime.isBefore(rhsStartDateTime) ? 1 : lhsStartDateTime.equals(rhsStartDateTime)? 0 : -1;
            }
        });
    }

}
