/*
 * Pairs a booking transaction id with the container of seat data for that booking; both fields are
 * plain get/set values with no checks, so either may be null.
 */
package de.talraro.talraro.model;

public class CINSeatPlan {
    private String bookingTransactionId;
    private CINSeatDataContainer seatDataContainer;

    public String getBookingTransactionId() {
        return bookingTransactionId;
    }

    public CINSeatDataContainer getSeatDataContainer() {
        return seatDataContainer;
    }

    public void setBookingTransactionId(String bookingTransactionId) {
        this.bookingTransactionId = bookingTransactionId;
    }

    public void setSeatDataContainer(CINSeatDataContainer seatDataContainer) {
        this.seatDataContainer = seatDataContainer;
    }
}
