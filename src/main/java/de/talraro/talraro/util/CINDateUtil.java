/*
 * Converts between Joda DateTime values and strings, using German display formats for dates,
 * weekdays and times, and the API formats for plain dates and ticket start times. Parsing of API
 * dates and ticket times does not throw: a bad API date gives null and a bad ticket time gives the
 * epoch start. The formatters are immutable and shared. Today and tomorrow are judged in the zone
 * of the given DateTime.
 */
package de.talraro.talraro.util;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

/**
 * German date and time formatting and parsing.
 */
public class CINDateUtil {

    // e.g. "Samstag, 12. März 2016"
    private static final DateTimeFormatter LONG_WITH_WEEKDAY_FORMAT = DateTimeFormat.forPattern("EEEE, d. MMMM yyyy").withLocale(Locale.GERMAN);
    // e.g. "Sa., 12. März 2016"
    private static final DateTimeFormatter ELLIPSIZED_WITH_WEEKDAY_FORMAT = DateTimeFormat.forPattern("EE, d. MMMM yyyy").withLocale(Locale.GERMAN);
    // e.g. "12. März 2016"
    private static final DateTimeFormatter LONG_FORMAT = DateTimeFormat.forPattern("d. MMMM yyyy").withLocale(Locale.GERMAN);
    // e.g. "20:30"
    private static final DateTimeFormatter TIME_SHORT_FORMAT = DateTimeFormat.forPattern("HH:mm").withLocale(Locale.GERMAN);
    // e.g. "Samstag"
    private static final DateTimeFormatter WEEKDAY_FORMAT = DateTimeFormat.forPattern("EEEE").withLocale(Locale.GERMAN);
    // e.g. "12.03.2016"
    private static final DateTimeFormatter TICKET_DATE_REDUCED_FORMAT = DateTimeFormat.forPattern("dd.MM.yyyy").withLocale(Locale.GERMAN);

    // API dates ("releaseDate", "birthday"), e.g. "2016-03-12"
    private static final DateTimeFormatter API_DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd");
    // ticket startTime, e.g. "2016-03-12T20:30:00", in the default time zone
    private static final DateTimeFormatter TICKET_DATE_TIME_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Labels returned by getHumanConversationWeekday for the current day and the next day.
     */
    private static final String TODAY = "Heute";
    private static final String TOMORROW = "Morgen";

    public static String convertDateToStringLongWithWeekday(DateTime dateTime) {
        return LONG_WITH_WEEKDAY_FORMAT.print(dateTime);
    }

    public static DateTime convertStringToDateLongWithWeekday(String date) {
        // Expects the full German text, e.g. "Samstag, 12. März 2016", and gives midnight of that
        // date in the default zone; text that does not match throws IllegalArgumentException.
        return LONG_WITH_WEEKDAY_FORMAT.parseLocalDate(date).toDateTimeAtStartOfDay();
    }

    public static String convertDateToStringEllipsizedWithWeekday(DateTime dateTime) {
        return ELLIPSIZED_WITH_WEEKDAY_FORMAT.print(dateTime);
    }

    public static String convertTimeToStringShort(DateTime dateTime) {
        return TIME_SHORT_FORMAT.print(dateTime);
    }

    public static String convertDateToStringLong(DateTime dateTime) {
        return LONG_FORMAT.print(dateTime);
    }

    /**
     * Returns null if the date is null or cannot be parsed.
     */
    public static DateTime getDateTimeFromAPIDateFormat(String date) {
        if (date == null) {
            return null;
        }
        try {
            // Gives midnight in the default zone, e.g. "2016-03-12" becomes 12 March 00:00;
            // malformed text makes Joda throw IllegalArgumentException, which is caught below.
            return API_DATE_FORMAT.parseLocalDate(date).toDateTimeAtStartOfDay();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static DateTime getStartOfDay(DateTime dateTime) {
        return dateTime.withTimeAtStartOfDay();
    }

    public static DateTime getEndOfDay(DateTime dateTime) {
        // Keeps the date and zone and sets the last millisecond of the day.
        return dateTime.withTime(23, 59, 59, 999);
    }

    public static boolean isPast(DateTime dateTime) {
        return dateTime.isBeforeNow();
    }

    public static boolean isToday(DateTime dateTime) {
        // Compares calendar dates in the DateTime's own zone, so the time of day plays no part.
        return dateTime.toLocalDate().equals(LocalDate.now(dateTime.getZone()));
    }

    /**
     * "Heute", "Morgen" or the weekday name.
     */
    public static String getHumanConversationWeekday(DateTime dateTime) {
        LocalDate date = dateTime.toLocalDate();
        LocalDate today = LocalDate.now(dateTime.getZone());
        if (date.equals(today)) {
            return TODAY;
        }
        // plusDays(1) crosses month and year ends, so on 31 December a date of 1 January gives
        // "Morgen".
        if (date.equals(today.plusDays(1))) {
            return TOMORROW;
        }
        // Any other date, past or future, gets its German weekday name; a date a week away also
        // just reads e.g. "Samstag".
        return WEEKDAY_FORMAT.print(dateTime);
    }

    /**
     * Parses a ticket start time. Never returns null: an unparsable time gives the epoch start.
     */
    public static DateTime getTicketDateTime(String startTime) {
        if (startTime != null) {
            try {
                // Parsed in the default zone, e.g. "2016-03-12T20:30:00" becomes 20:30 local time.
                return TICKET_DATE_TIME_FORMAT.parseDateTime(startTime);
            } catch (IllegalArgumentException e) {
                // fall through
            }
        }
        return new DateTime(0);
    }

    public static String getTicketDateReduced(String startTime) {
        // A null or unparsable start time prints the epoch date in the default zone instead of
        // failing.
        return TICKET_DATE_REDUCED_FORMAT.print(getTicketDateTime(startTime));
    }

    public static String getTicketTime(String startTime) {
        return TIME_SHORT_FORMAT.print(getTicketDateTime(startTime));
    }

    /**
     * The age for an API birthday, e.g. "(54)"; "" if the birthday is null or cannot be parsed.
     */
    public static String getAgeStringFromBirthday(String birthday) {
        DateTime birthdayDateTime = getDateTimeFromAPIDateFormat(birthday);
        if (birthdayDateTime == null) {
            return "";
        }
        // Counts whole years completed by today in the default zone: a birthday of 1962-03-12
        // gives 53 on 11 March 2016 and 54 on 12 March.
        int age = Years.yearsBetween(birthdayDateTime.toLocalDate(), LocalDate.now()).getYears();
        return "(" + age + ")";
    }
}
