/*
 * Sends analytics events through the Adjust SDK, each one named by a numeric id paired with a
 * string event token. Every per-screen track method ends in one of the two trackEventWithId
 * overloads. Those overloads build an AdjustEvent from the token, attach the numeric id as the
 * "eventId" callback parameter, and pass the event to Adjust.trackEvent. The only state is the
 * lazily created singleton, so callers get it through getInstance and may call the track methods
 * in any order.
 */
package de.talraro.talraro;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.HashMap;
import java.util.Map;

public class CINEventsTracker {
    public static final String ADJUST_SDK_APP_TOKEN = "ADJUST_APP_TOKEN";

    /**
     * Each int id is paired with the string token declared on the line after it. The int is sent
     * as the "eventId" callback parameter, and the string selects the event in Adjust. The ids run
     * consecutively from 0 to 19 with no gaps.
     */
    public static final int ERROR_EVENT_ID = 0;
    public static final String ADJUST_SDK_ERROR_EVENT_TOKEN = "ey92sb";

    public static final int INTRO_EVENT_ID = 1;
    public static final String ADJUST_SDK_INTRO_EVENT_TOKEN = "i37eq3";

    public static final int HOME_HEADER_MOVIES_EVENT_ID = 2;
    public static final String ADJUST_SDK_HOME_HEADER_MOVIES_EVENT_TOKEN = "455w2g";

    public static final int HOME_HEADER_CINEMAS_EVENT_ID = 3;
    public static final String ADJUST_SDK_HOME_HEADER_CINEMAS_EVENT_TOKEN = "9ljybo";

    public static final int HOME_MAP_PIN_EVENT_ID = 4;
    public static final String ADJUST_SDK_HOME_MAP_PIN_EVENT_TOKEN = "w8apc0";

    public static final int HOME_ETICKETS_EVENT_ID = 5;
    public static final String ADJUST_SDK_HOME_ETICKETS_EVENT_TOKEN = "f2koic";

    public static final int HEADER_MOVIES_SEARCH_EVENT_ID = 6;
    public static final String ADJUST_SDK_HEADER_MOVIES_SEARCH_EVENT_TOKEN = "blblf2";

    public static final int HEADER_MOVIES_CHOOSE_EVENT_ID = 7;
    public static final String ADJUST_SDK_HEADER_MOVIES_CHOOSE_EVENT_TOKEN = "97sdcz";

    public static final int HEADER_HEADER_CINEMAS_CHOOSE_EVENT_ID = 8;
    public static final String ADJUST_SDK_HEADER_CINEMAS_CHOOSE_EVENT_TOKEN = "79yorj";

    public static final int SHOW_TIMES_BUY_TICKET_EVENT_ID = 9;
    public static final String ADJUST_SDK_SHOW_TIMES_BUY_TICKET_EVENT_TOKEN = "ny7i2o";

    public static final int BUY_TICKET_MOVIE_DETAILS_EVENT_ID = 10;
    public static final String ADJUST_SDK_BUY_TICKET_MOVIE_DETAILS_EVENT_TOKEN = "xrq04d";

    public static final int BUY_TICKET_TRAILER_DETAILS_EVENT_ID = 11;
    public static final String ADJUST_SDK_BUY_TICKET_TRAILER_EVENT_TOKEN = "t3l5yt";

    public static final int BUY_TICKET_BUY_TICKET_BOOK_ETICKET_EVENT_ID = 12;
    public static final String ADJUST_SDK_BUY_TICKET_BOOK_ETICKET_EVENT_TOKEN = "y994bv";

    public static final int SEATS_SEAT_CANCEL_EVENT_ID = 13;
    public static final String ADJUST_SDK_SEATS_SEAT_CANCEL_EVENT_TOKEN = "ensdla";

    public static final int SEATS_SEATS_SEAT_CHOOSE_EVENT_ID = 14;
    public static final String ADJUST_SDK_SEATS_SEAT_CHOOSE_EVENT_TOKEN = "wob0z3";

    public static final int LOGIN_FACEBOOK_EVENT_ID = 15;
    public static final String ADJUST_SDK_LOGIN_FACEBOOK_EVENT_TOKEN = "97pjkk";

    public static final int LOGIN_LOGIN_EMAIL_EVENT_ID = 16;
    public static final String ADJUST_SDK_LOGIN_EMAIL_EVENT_TOKEN = "u8knpd";

    public static final int LOGIN_LOGIN_CANCEL_EVENT_ID = 17;
    public static final String ADJUST_SDK_LOGIN_CANCEL_EVENT_TOKEN = "x9d4hm";

    /**
     * This int is an event id like the others, taking 18 in the sequence right
     * after the login ids.
     */
    public static final int PAY_TICKET_PAY_EVENT_ID = 18;
    public static final String ADJUST_SDK_PAY_TICKET_PAY_EVENT_TOKEN = "drugd6";

    public static final int PAY_TICKET_CANCEL_EVENT_ID = 19;
    public static final String ADJUST_SDK_PAY_TICKET_CANCEL_EVENT_TOKEN = "x79ysa";



    /**
     * Stays null until the first getInstance call creates it; after that the same object is
     * returned forever.
     */
    private static CINEventsTracker instance = null;

    private CINEventsTracker() {}

    /**
     * The method is synchronized so two threads arriving together cannot both see null and each
     * build an instance. The lock is taken on every call, not only the first.
     */
    public static synchronized CINEventsTracker getInstance() {
        if(instance == null) {
            instance = new CINEventsTracker();
        }
        return instance;
    }

    /**
     * eventName goes straight into the AdjustEvent constructor, so it must be one of the token
     * strings, not a readable label. For example, trackError passes 0 and the error token, giving
     * an event whose only callback parameter is eventId="0".
     */
    public void trackEventWithId(int eventId, String eventName) {
        AdjustEvent event = new AdjustEvent(eventName);
        // Callback parameters are string pairs, so the id is sent as its decimal text; for
        // example, 14 becomes "14".
        event.addCallbackParameter("eventId", String.valueOf(eventId));
        Adjust.trackEvent(event);
    }

    /**
     * parameters must not be null, because the loop calls entrySet on it. eventId is always added
     * first, before any map entries.
     */
    public void trackEventWithId(int eventId, String eventName, HashMap<String, String> parameters) {
        AdjustEvent event = new AdjustEvent(eventName);
        event.addCallbackParameter("eventId", String.valueOf(eventId));
        // HashMap iteration order is unspecified, so the parameters may be added in a different
        // order from the callers' put calls.
        for (Map.Entry<String, String> entry: parameters.entrySet()) {
            event.addCallbackParameter(entry.getKey(), entry.getValue());
        }
        Adjust.trackEvent(event);
    }

    public void trackError() {
        trackEventWithId(ERROR_EVENT_ID, ADJUST_SDK_ERROR_EVENT_TOKEN);
    }

    public void trackIntroEvent() {
        trackEventWithId(INTRO_EVENT_ID, ADJUST_SDK_INTRO_EVENT_TOKEN);
    }

    public void trackHomeEventHeaderMovies() {
        trackEventWithId(HOME_HEADER_MOVIES_EVENT_ID, ADJUST_SDK_HOME_HEADER_MOVIES_EVENT_TOKEN);
    }

    public void trackHomeEventHeaderCinemas() {
        trackEventWithId(HOME_HEADER_CINEMAS_EVENT_ID, ADJUST_SDK_HOME_HEADER_CINEMAS_EVENT_TOKEN);
    }

    /**
     * This method hands its map to the three-argument overload, so the event carries cinema, city
     * and eticket alongside eventId.
     */
    public void trackHomeEventMapPinWithCinema(String cinemaName, String city, boolean eTicket) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("cinema", cinemaName);
        parameters.put("city", city);
        // The flag is sent as "1" or "0", not "true" or "false"; for example, eTicket true gives
        // eticket="1".
        parameters.put("eticket", String.valueOf(eTicket ? 1 : 0));

        trackEventWithId(HOME_MAP_PIN_EVENT_ID, ADJUST_SDK_HOME_MAP_PIN_EVENT_TOKEN, parameters);
    }

    public void trackHomeEventETickets() {
        trackEventWithId(HOME_ETICKETS_EVENT_ID, ADJUST_SDK_HOME_ETICKETS_EVENT_TOKEN);
    }

    /**
     * The search text is passed through unchanged as the value of the "movie" key.
     */
    public void trackMovieEventSearchWithMovie(String movie) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("movie", movie);
        trackEventWithId(HEADER_MOVIES_SEARCH_EVENT_ID, ADJUST_SDK_HEADER_MOVIES_SEARCH_EVENT_TOKEN, parameters);
    }

    public void trackMovieEventChooseWithMovie(String movie, String genre) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("movie", movie);
        parameters.put("genre", genre);
        trackEventWithId(HEADER_MOVIES_CHOOSE_EVENT_ID, ADJUST_SDK_HEADER_MOVIES_CHOOSE_EVENT_TOKEN, parameters);
    }

    public void trackCinemaEventChooseWithName(String cinemaName, String city, boolean eTicket) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("name", cinemaName);
        parameters.put("city", city);
        // Encodes eticket the same way as the map-pin method, so both events use the 1/0
        // convention.
        parameters.put("eticket", String.valueOf(eTicket ? 1 : 0));
        trackEventWithId(HEADER_HEADER_CINEMAS_CHOOSE_EVENT_ID, ADJUST_SDK_HEADER_CINEMAS_CHOOSE_EVENT_TOKEN, parameters);
    }

    public void trackShowtimesEventBuyTicketWithTitle(String title, String genre, String cinema) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("title", title);
        parameters.put("genre", genre);
        parameters.put("cinema", cinema);
        trackEventWithId(SHOW_TIMES_BUY_TICKET_EVENT_ID, ADJUST_SDK_SHOW_TIMES_BUY_TICKET_EVENT_TOKEN, parameters);
    }

    public void trackBuyTicketEventMovieDetailsWithMovie(String movie, String genre) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("movie", movie);
        parameters.put("genre", genre);
        trackEventWithId(BUY_TICKET_MOVIE_DETAILS_EVENT_ID, ADJUST_SDK_BUY_TICKET_MOVIE_DETAILS_EVENT_TOKEN, parameters);
    }

    public void trackBuyTicketEventViewTrailerWithMovie(String movie, String genre) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("movie", movie);
        parameters.put("genre", genre);
        trackEventWithId(BUY_TICKET_TRAILER_DETAILS_EVENT_ID, ADJUST_SDK_BUY_TICKET_TRAILER_EVENT_TOKEN, parameters);
    }

    /**
     * date and time are plain strings; nothing here parses them or imposes a format, so callers
     * decide how they look.
     */
    public void trackBuyTicketEventBookETicketWithMovie(String movie, String cinema, String date, String time) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("movie", movie);
        parameters.put("cinema", cinema);
        parameters.put("date", date);
        parameters.put("time", time);
        trackEventWithId(BUY_TICKET_BUY_TICKET_BOOK_ETICKET_EVENT_ID, ADJUST_SDK_BUY_TICKET_BOOK_ETICKET_EVENT_TOKEN, parameters);
    }

    /**
     * Takes the same four arguments, stored under the same keys, as the booking, seat-choose and
     * login methods, so those events share one shape.
     */
    public void trackSeatsEventSeatCancelWithMovie(String movie, String cinema, String date, String time) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("movie", movie);
        parameters.put("cinema", cinema);
        parameters.put("date", date);
        parameters.put("time", time);
        trackEventWithId(SEATS_SEAT_CANCEL_EVENT_ID, ADJUST_SDK_SEATS_SEAT_CANCEL_EVENT_TOKEN, parameters);
    }

    public void trackSeatsEventSeatChooseWithMovie(String movie, String cinema, String date, String time) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("movie", movie);
        parameters.put("cinema", cinema);
        parameters.put("date", date);
        parameters.put("time", time);
        trackEventWithId(SEATS_SEATS_SEAT_CHOOSE_EVENT_ID, ADJUST_SDK_SEATS_SEAT_CHOOSE_EVENT_TOKEN, parameters);
    }

    public void trackLoginEventFacebookWithMovie(String movie, String cinema, String date, String time) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("movie", movie);
        parameters.put("cinema", cinema);
        parameters.put("date", date);
        parameters.put("time", time);
        trackEventWithId(LOGIN_FACEBOOK_EVENT_ID, ADJUST_SDK_LOGIN_FACEBOOK_EVENT_TOKEN, parameters);
    }

    public void trackLoginEventEmailWithMovie(String movie, String cinema, String date, String time) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("movie", movie);
        parameters.put("cinema", cinema);
        parameters.put("date", date);
        parameters.put("time", time);
        trackEventWithId(LOGIN_LOGIN_EMAIL_EVENT_ID, ADJUST_SDK_LOGIN_EMAIL_EVENT_TOKEN, parameters);
    }

    public void trackLoginEventCancelWithMovie(String movie, String cinema, String date, String time) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("movie", movie);
        parameters.put("cinema", cinema);
        parameters.put("date", date);
        parameters.put("time", time);
        trackEventWithId(LOGIN_LOGIN_CANCEL_EVENT_ID, ADJUST_SDK_LOGIN_CANCEL_EVENT_TOKEN, parameters);
    }

    /**
     * All eight values, including the ticket count and total price, are taken as strings. Callers
     * must format any numbers themselves, since nothing here converts or validates them.
     */
    public void trackPayTicketEventPayWithUser(String user, String numberOfTickets, String voucher, String totalPrice, String movie, String cinema, String date, String time) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user", user);
        parameters.put("numberoftickets", numberOfTickets);
        parameters.put("voucher", voucher);
        parameters.put("totalprice", totalPrice);
        parameters.put("movie", movie);
        parameters.put("cinema", cinema);
        parameters.put("date", date);
        parameters.put("time", time);
        // The int constant supplies id 18 and the matching string constant supplies the Adjust
        // token.
        trackEventWithId(PAY_TICKET_PAY_EVENT_ID, ADJUST_SDK_PAY_TICKET_PAY_EVENT_TOKEN, parameters);
    }

    public void trackPayTicketEventCancelWithUser(String user, String movie, String cinema, String date, String time) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user", user);
        parameters.put("movie", movie);
        parameters.put("cinema", cinema);
        parameters.put("date", date);
        parameters.put("time", time);
        // Sends id 19 with the cancel-payment token.
        trackEventWithId(PAY_TICKET_CANCEL_EVENT_ID, ADJUST_SDK_PAY_TICKET_CANCEL_EVENT_TOKEN, parameters);
    }
}
