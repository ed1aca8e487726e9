package de.talraro.talraro;

/**
 * This interface defines in to listen to complete user tickets.
 */
public interface UserTicketsCompleteListener {

    /**
     * Called when the caller is sure, that all user tickets are fully received.
     */
    void onUserTicketsComplete();

}
