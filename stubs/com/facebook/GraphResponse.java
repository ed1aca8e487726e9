/*
 * Stand-in for the Facebook SDK class GraphResponse, written for this project from its callers:
 * either the JSON of the answer or an error.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject mJSONObject;
    private final FacebookRequestError mError;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        mJSONObject = jsonObject;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
