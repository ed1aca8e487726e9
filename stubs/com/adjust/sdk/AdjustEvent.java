/*
 * Stand-in for the Adjust SDK class AdjustEvent, written for this project from its callers: an
 * event token with its callback parameters.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {

    final String mEventToken;
    final Map<String, String> mCallbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        mEventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        mCallbackParameters.put(key, value);
    }
}
