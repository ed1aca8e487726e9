package de.talraro.talraro;

/**
 * This interface defines in to listen to client token.
 */
public interface ClientTokenListener {

    /**
     * Called upon receiving an error when trying to receive a client token.
     */
    void onClientTokenErrorReceived();

}
