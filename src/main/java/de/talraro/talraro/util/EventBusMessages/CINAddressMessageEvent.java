/*
 * Immutable event value pairing a message string with an Address; both are fixed in the
 * constructor and only read afterwards.
 */
package de.talraro.talraro.util.EventBusMessages;

import android.location.Address;

public class CINAddressMessageEvent {

    private final String mMessage;
    private final Address mAddress;

    public CINAddressMessageEvent(String message, Address address) {
        mMessage = message;
        mAddress = address;
    }

    public String getMessage() {
        return mMessage;
    }

    public Address getAddress() {
        return mAddress;
    }

}
