/*
 * Stand-in for the Facebook SDK class AccessToken, written for this project from its callers. The
 * current token is kept in the SharedPreferences of the context given to FacebookSdk.sdkInitialize;
 * before that call there is no current token and setting one is ignored.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessToken {

    private static final String PREFERENCES = "com.facebook.standin.AccessToken";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "userId";

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences preferences = getPreferences();
        if (preferences == null || !preferences.contains(KEY_TOKEN)) {
            return null;
        }
        return new AccessToken(preferences.getString(KEY_TOKEN, null), preferences.getString(KEY_USER_ID, null));
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return;
        }
        if (accessToken == null) {
            preferences.edit().clear().apply();
        } else {
            preferences.edit()
                    .putString(KEY_TOKEN, accessToken.getToken())
                    .putString(KEY_USER_ID, accessToken.getUserId())
                    .apply();
        }
    }

    private static SharedPreferences getPreferences() {
        Context context = FacebookSdk.getContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
