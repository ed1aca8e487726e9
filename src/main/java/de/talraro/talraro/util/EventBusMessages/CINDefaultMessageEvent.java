/*
 * Immutable event value pairing a message string with an arbitrary payload object, which a
 * receiver has to cast itself.
 */
package de.talraro.talraro.util.EventBusMessages;

public class CINDefaultMessageEvent {

    private final String mMessage;
    private final Object mObject;

    public CINDefaultMessageEvent(String message, Object object) {
        mMessage = message;
        mObject = object;
    }

    public String getMessage() {
        return mMessage;
    }

    public Object getObject() {
        return mObject;
    }

}
