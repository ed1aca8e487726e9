/*
 * Sorts a ticket's seats in place by ascending seat-of-row number, ignoring the row.
 */
package de.talraro.talraro.util;

import de.talraro.talraro.model.CINSeat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtil {
    public static void sortTicketSeats(List<CINSeat> seats) {

        //sort seats
        Collections.sort(seats, new Comparator<CINSeat>() {
            public int compare(CINSeat seat1, CINSeat seat2) {
                // The numbers are compared by value, using equals for the tie. Equal numbers
                // return 0, so seats with the same number in different rows keep their input order
                // under the stable sort.
                return Integer.valueOf(seat1.getSeatOfRow()) < Integer.valueOf(seat2.getSeatOfRow()) ? -1 : Integer.valueOf(seat1.getSeatOfRow()).equals(Integer.valueOf(seat2.getSeatOfRow())) ? 0 : 1;
            }
        });
    }
}
