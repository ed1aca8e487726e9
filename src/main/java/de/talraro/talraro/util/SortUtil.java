package de.talraro.talraro.util;

import de.talraro.talraro.model.CINSeat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtil {
    public static void sortTicketSrats(List<CINSeat> seats) {

        //sort seats
        Collections.sort(seats, new Comparator<CINSeat>() {
            public int compare(CINSeat a1, CINSeat a2) {
                return Integer.valueOf(a1.getSeatOfRow()) < Integer.valueOf(a2.getSeatOfRow()) ? -1 : Integer.valueOf(a1.getSeatOfRow()).equals(Integer.valueOf(a2.getSeatOfRow())) ? 0 : 1;
            }
        });
    }
}
