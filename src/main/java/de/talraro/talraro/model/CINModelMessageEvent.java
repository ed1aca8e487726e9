/*
 * Immutable event that carries a message string with the CINModelObject it concerns; both final
 * fields are public and also have getters.
 */
package de.talraro.talraro.model;

public class CINModelMessageEvent {

    public final String mMessage;
    public final CINModelObject mObject;

    public CINModelMessageEvent(String message, CINModelObject object) {
        mMessage = message;
        mObject = object;
    }

    public String getMessage() {
        return mMessage;
    }

    public CINModelObject getObject() {
        return mObject;
    }

}
