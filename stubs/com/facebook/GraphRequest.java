/*
 * Stand-in for the Facebook SDK class GraphRequest, written for this project from its callers. Only
 * the "me" request: with the stand-in account's token it answers
 * {"id","name","email","picture":{"data":{"url"}}} of that account (see StandInAccount), with any
 * other token (or none) an error. executeAsync delivers on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (mAccessToken == null || !StandInAccount.TOKEN.equals(mAccessToken.getToken())) {
            return new GraphResponse(null, new FacebookRequestError("Invalid OAuth access token."));
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", StandInAccount.ID);
            me.put("name", StandInAccount.NAME);
            me.put("email", StandInAccount.EMAIL);
            me.put("picture", new JSONObject().put("data", new JSONObject().put("url", StandInAccount.PICTURE_URL)));
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
