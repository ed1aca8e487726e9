package de.talraro.talraro.model;

public class CINAllocateSeats {

    // API attributes
    private String bookingTransactionId;
    private CINTicketInfoDataContainer ticketInfoDataContainer;

    /**
     * @return The booking id for the current transaction.
     */
    public String getBookingTransactionId() {
        return bookingTransactionId;
    }

    public CINTicketInfoDataContainer getTicketInfoDataContainer() {
        return ticketInfoDataContainer;
    }

}
