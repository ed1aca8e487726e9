/*
 * Callback for the seat-rates confirm button.
 */
package de.talraro.talraro;

public interface CINSeatRatesListener {

    void completeSeatRatesButtonCLick();
}
