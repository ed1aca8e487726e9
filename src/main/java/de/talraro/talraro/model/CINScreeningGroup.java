/*
 * Groups the screenings of one movie, typically one group per cinema via
 * createScreeningGroupsSortedByCinemaIdForMovie, and derives ordering and display text from their
 * start times. sortScreeningStarts is the shared core: it collects the start values of screenings
 * not yet past and sorts them in ascending order. compareTo, getLowestDate and
 * getAllScreeningStartTimesAsString all build on that list. Results therefore depend on the
 * current time of the call.
 */
package de.talraro.talraro.model;

import com.google.gson.reflect.TypeToken;

import de.talraro.talraro.R;
import de.talraro.talraro.util.CINDateUtil;
import de.talraro.talraro.util.ui.CINResources;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class CINScreeningGroup extends CINModelObject implements Comparable<CINScreeningGroup> {

    private String movieId;
    private List<CINScreening> screenings;
    private CINMovie movie;

    /**
     * @param movieId the movieId this screeninggroup belongs to
     * @param screenings the screenings the group should consist of
     * @param movie the movie object
     */
    public CINScreeningGroup(String movieId, List<CINScreening> screenings, CINMovie movie) {
        this.movieId = movieId;
        // The list is stored as given, not copied; addScreening appends to it, so it must be
        // modifiable.
        this.screenings = screenings;
        this.movie = movie;
    }

    public void addScreening(CINScreening screening) {
        screenings.add(screening);
    }

    /**
     * @return movieId the group refers to
     */
    public String getMovieId() {
        return movieId;
    }

    public List<CINScreening> getScreenings() {
        return screenings;
    }

    public void setMovieObject(CINMovie movie) {
        this.movie = movie;
    }

    public CINMovie getMovieObject() {
        return movie;
    }

    /**
     * Orders groups by their earliest upcoming start; groups with no upcoming screening sort after
     * all others and tie with each other. For example, earliest starts of 1000 and 2000 give a
     * negative result for the first group. Because past screenings are dropped at call time, the
     * order of two groups can change between calls.
     */
    @Override
    public int compareTo(CINScreeningGroup compScreeningGroup) {
        int                 result;
        List<Number> thisScreeningStarts = new ArrayList<>();
        sortScreeningStarts(thisScreeningStarts, true);

        List<Number> otherScreeningStarts = new ArrayList<>();
        compScreeningGroup.sortScreeningStarts(otherScreeningStarts, true);

        if (thisScreeningStarts.size() == 0 && otherScreeningStarts.size() == 0) {
            result = 0;
        } else if (thisScreeningStarts.size() == 0) {
            result = 1;
        } else if (otherScreeningStarts.size() == 0) {
            result = -1;
        } else {
            Long thisLowestStart    = thisScreeningStarts.get(0).longValue();
            Long otherLowestStart   = otherScreeningStarts.get(0).longValue();
            result = thisLowestStart.compareTo(otherLowestStart);
        }

        return(result);
    }

    /**
     * Returns the earliest start not yet past, or null when the list is empty or every screening
     * has passed.
     */
    public Number getLowestDate() {
        List<Number> thisScreeningStarts = new ArrayList<>();
        sortScreeningStarts(thisScreeningStarts, true);

        return thisScreeningStarts.isEmpty() ? null : thisScreeningStarts.get(0);
    }

    /**
     * Appends into the caller's list instead of returning a new one, then sorts that whole list in
     * ascending order. With ignorePastEvents false, every start is kept.
     */
    private void sortScreeningStarts(List<Number> returnScreeningStarts, boolean ignorePastEvents) {
        for (CINScreening screening : screenings) {
            // check if we only want non-past events
            if (ignorePastEvents && CINDateUtil.isPast(screening.getStartAsDateTime()))
                continue;

            returnScreeningStarts.add(screening.getStart());
        }
        Collections.sort(returnScreeningStarts, new Comparator<Number>() {
            @Override
            public int compare(Number l, Number r) {
                // Both sides go through longValue, so values that differ only after the decimal
                // point compare as equal.
                return l.longValue() < r.longValue() ? -1: l.longValue() == r.longValue() ? 0 : 1;
            }
        });
    }

    /**
     * Lists the start times of the first day that still has upcoming screenings, each preceded by
     * a space. Without map-pin shortening it prefixes a weekday label. With shortening, today gets
     * no label and at most two times; a later day gets the date_from string, the weekday and one
     * time. Example: shortened, today, times T1, T2, T3 give " T1 T2". Returns "" when nothing is
     * upcoming.
     */
    public String getAllScreeningStartTimesAsString(boolean shouldShortenForMapPins) {
        List<Number> screeningStarts = new ArrayList<>();
        sortScreeningStarts(screeningStarts, true);
        String allScreeningsString = "";

        int entryCount = 0;
        int maxEntriesForMapPinsString = 2; // map pin strings show at most this many start times

        DateTime firstScreeningStartDateToDisplay = null;
        for (Number screeningStart : screeningStarts) {

            DateTime screeningStartDate = new DateTime(screeningStart.longValue());
            // Repeats the past check, since time can pass between sorting and formatting.
            if (CINDateUtil.isPast(screeningStartDate))
                continue;

            // Compares with the previous shown start, because the variable is updated each round.
            // Only day-of-year is compared, and the first change of day ends the list.
            if (firstScreeningStartDateToDisplay != null && screeningStartDate.getDayOfYear() != firstScreeningStartDateToDisplay.getDayOfYear())
                break;

            if (shouldShortenForMapPins && entryCount >= maxEntriesForMapPinsString) {
                break;
            }

            if (firstScreeningStartDateToDisplay == null) {
                if (shouldShortenForMapPins) {
                    if (!CINDateUtil.isToday(screeningStartDate)) {
                        allScreeningsString = CINResources.getStringResource(R.string.date_from);
                        allScreeningsString += " " + CINDateUtil.getHumanConversationWeekday(screeningStartDate);
                        // entryCount is still 0 here and becomes 1 after this round, so the next
                        // round breaks and exactly one time is shown for a later day.
                        maxEntriesForMapPinsString = 1;
                    }
                } else {
                    allScreeningsString = CINDateUtil.getHumanConversationWeekday(screeningStartDate);
                }
            }

            firstScreeningStartDateToDisplay = screeningStartDate;
            allScreeningsString += " " + CINDateUtil.convertTimeToStringShort(screeningStartDate);

            entryCount++;
        }

        return allScreeningsString;
    }

    public static Type getDefaultCollectionType() {
        return new TypeToken<List<CINScreeningGroup>>(){}.getType();
    }

    /**
     * Splits screenings by cinemaId into one group per cinema, all sharing the given movie; each
     * group's movieId comes from its first screening. Screenings keep their input order within a
     * group. A null cinemaId is a valid HashMap key and forms its own group.
     */
    public static Map<String, CINScreeningGroup> createScreeningGroupsSortedByCinemaIdForMovie(List<CINScreening> screenings, CINMovie movie) {
        Map<String, CINScreeningGroup> resultMap = new HashMap<>();

        for (CINScreening screening : screenings) {
            // get value from cinema <=> screeninggroup dict
            String cinemaId = screening.getCinemaId();
            CINScreeningGroup screeningGroup = resultMap.get(cinemaId);

            // if object not present, create it
            if (screeningGroup == null) {
                screeningGroup = new CINScreeningGroup(screening.getMovieId(), new ArrayList<CINScreening>(), movie);
                resultMap.put(cinemaId, screeningGroup);
            }

            // append current screening to the cinema's screeninggroup
            screeningGroup.addScreening(screening);
        }

        return resultMap;
    }

}
