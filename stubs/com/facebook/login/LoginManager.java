/*
 * Stand-in for the Facebook SDK class LoginManager, written for this project from its callers.
 * logOut clears the current AccessToken.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
