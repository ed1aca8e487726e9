/*
 * Handles Facebook sign-in state on top of SignInPreference. A login callback stores the access
 * token and then fetches the user's profile, and saveFacebookAccountInfo copies that profile into
 * preferences. A token check re-runs the same profile request and clears the stored sign-in data
 * when it fails. Every profile request goes through executeMeRequest, which runs asynchronously
 * and hands the raw GraphResponse to the caller, so callers inspect or parse it themselves.
 */
package de.talraro.talraro.util;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.util.preferences.SignInPreference;

public class CINFacebookUtil {

    /**
     * Limits the profile request to these four fields; saveFacebookAccountInfo reads email, name
     * and picture, so any field it reads must stay in this list.
     */
    private static final String ME_FIELDS = "id,name,email,picture";

    public static boolean isUserLoggedWithFacebook() {
        // SignInPreference returns "" for a missing key, so a never-saved or removed token reads
        // as not signed in with Facebook.
        return !SignInPreference.getFacebookToken().equals("");
    }

    /**
     * On a successful login the token is stored and the "me" request is run; its response goes
     * to the given callback. Cancel and error only log.
     */
    public static FacebookCallback<LoginResult> getFacebookCallback(Activity activity, final GraphRequest.Callback callback) {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is stored before the profile request is sent, so it stays stored even
                // if that request fails.
                SignInPreference.saveFacebookToken(loginResult.getAccessToken().getToken());
                executeMeRequest(loginResult.getAccessToken(), callback);
            }

            @Override
            public void onCancel() {
                CINApplication.logger.i("Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                CINApplication.logger.e("Facebook login failed: " + error.getMessage());
            }
        };
    }

    /**
     * Stores e-mail, name and avatar URL of a "me" response.
     */
    public static void saveFacebookAccountInfo(GraphResponse response) {
        JSONObject me = response.getJSONObject();
        if (me == null) {
            return;
        }
        SignInPreference.saveFacebookEmail(me.optString("email"));
        SignInPreference.saveFacebookName(me.optString("name"));
        JSONObject picture = me.optJSONObject("picture");
        // The avatar URL is nested as picture.data.url; if either level is missing, "" is stored,
        // overwriting any older avatar.
        JSONObject pictureData = picture != null ? picture.optJSONObject("data") : null;
        SignInPreference.saveFacebookAvatar(pictureData != null ? pictureData.optString("url") : "");
    }

    /**
     * Checks the current token with a "me" request; on an error the sign-in data is removed.
     * The callback is always called.
     */
    public static void ensureFacebookTokenNotExpiredIfNeeded(final GraphRequest.Callback callback) {
        executeMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // Any error in the check clears every sign-in key, including the e-mail login
                // data, not only the Facebook entries.
                if (response.getError() != null) {
                    SignInPreference.removeAuthorizationData();
                }
                callback.onCompleted(response);
            }
        });
    }

    private static void executeMeRequest(AccessToken accessToken, final GraphRequest.Callback callback) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // The parsed JSONObject is dropped; callers get the whole response, error
                // included, and read its JSON through getJSONObject.
                callback.onCompleted(response);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", ME_FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }
}
