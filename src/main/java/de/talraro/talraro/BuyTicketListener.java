/*
 * Callback interface whose single method, onTicketBought, is invoked to signal that a ticket was
 * bought.
 */
package de.talraro.talraro;

public interface BuyTicketListener {

    void onTicketBought();
}
