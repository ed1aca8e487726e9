/*
 * One screening of a movie in a cinema hall. It holds ids, the hall, a start time as a Number and
 * ticket price strings. It also has helper fields for price objects, a start DateTime and
 * preformatted date strings. Everything is exposed read-only through getters.
 */
package de.talraro.talraro.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Vector;

import org.joda.time.DateTime;

public class CINScreening extends CINModelObject {

    // API attributes
    private String screeningId;
    private String cinemaId;
    private String movieId;
    private String hall;
    /**
     * Start timestamp; CINScreeningGroup sorts and compares screenings by its longValue().
     */
    private Number start;
    private List<String> ticketPrices;

    // helper
    private Vector<CINPrice> ticketPriceObjects;
    private DateTime startDate;
    private String startDateTimeString;
    private String startDateWithTimeString;
    private String shortStartDateTimeString;
    private String shortStartDateDayString;

    public String getCinemaId() {
        return cinemaId;
    }

    public String getMovieId() {
        return movieId;
    }

    public Number getStart() {
        return start;
    }

    public String getScreeningId() {
        return screeningId;
    }

    /**
     * Reads the numeric start as milliseconds since the epoch in Joda's default time zone; a null
     * start throws a NullPointerException, and longValue truncates any fraction.
     */
    public DateTime getStartAsDateTime(){
        return new DateTime(getStart().longValue());
    }

    public List<String> getTicketPrices() {
        return ticketPrices;
    }

    public String getHall() {
        return hall;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public Vector<CINPrice> getTicketPriceObjects() {
        return ticketPriceObjects;
    }

    public String getStartDateTimeString() {
        return startDateTimeString;
    }

    public String getShortStartDateTimeString() {
        return shortStartDateTimeString;
    }

    public String getShortStartDateDayString() {
        return shortStartDateDayString;
    }

    public String getStartDateWithTimeString() {
        return startDateWithTimeString;
    }

    /**
     * Type token for parsing a JSON array into List<CINScreening>.
     */
    public static Type getDefaultCollectionType() {
        return new TypeToken<List<CINScreening>>(){}.getType();
    }

}
