/*
 * Keeps the signed-in user's credentials, client token and Facebook profile in one private
 * preferences file, read and written through two private helpers. Each save calls apply(), so the
 * next getter sees the value at once while the disk write happens in the background.
 * removeAuthorizationData clears every key in one edit, which signing out and a failed Facebook
 * token check depend on.
 */
package de.talraro.talraro.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import de.talraro.talraro.CINApplication;

/**
 * Stored sign-in data. All getters return "" when nothing is stored.
 */
public class SignInPreference {

    private static final String PREFERENCES_NAME = "SignInPreference";

    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_PASSWORD_HASH = "passwordHash";
    /**
     * Kept apart from the password hash and removable on its own with removeTempPasswordHash.
     */
    private static final String KEY_TEMP_PASSWORD_HASH = "tempPasswordHash";
    private static final String KEY_CLIENT_TOKEN = "clientToken";
    private static final String KEY_FACEBOOK_TOKEN = "facebookToken";
    private static final String KEY_FACEBOOK_EMAIL = "facebookEmail";
    private static final String KEY_FACEBOOK_NAME = "facebookName";
    private static final String KEY_FACEBOOK_AVATAR = "facebookAvatar";

    private static SharedPreferences getPreferences() {
        return CINApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        // Because "" is the default, callers cannot tell a missing key from a stored empty string.
        return getPreferences().getString(key, "");
    }

    private static void saveString(String key, String value) {
        // Passing null as value removes the key, as SharedPreferences.Editor defines, so the
        // getter then returns "".
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getUserName() {
        return getString(KEY_USER_NAME);
    }

    public static void saveUserName(String userName) {
        saveString(KEY_USER_NAME, userName);
    }

    public static String getPasswordHash() {
        return getString(KEY_PASSWORD_HASH);
    }

    public static void savePasswordHash(String passwordHash) {
        saveString(KEY_PASSWORD_HASH, passwordHash);
    }

    public static String getTempPasswordHash() {
        return getString(KEY_TEMP_PASSWORD_HASH);
    }

    public static void saveTempPasswordHash(String tempPasswordHash) {
        saveString(KEY_TEMP_PASSWORD_HASH, tempPasswordHash);
    }

    public static void removeTempPasswordHash() {
        getPreferences().edit().remove(KEY_TEMP_PASSWORD_HASH).apply();
    }

    public static String getClientToken() {
        return getString(KEY_CLIENT_TOKEN);
    }

    public static void saveClientToken(String clientToken) {
        saveString(KEY_CLIENT_TOKEN, clientToken);
    }

    public static String getFacebookToken() {
        return getString(KEY_FACEBOOK_TOKEN);
    }

    public static void saveFacebookToken(String facebookToken) {
        // CINFacebookUtil treats any non-empty value here as being signed in with Facebook.
        saveString(KEY_FACEBOOK_TOKEN, facebookToken);
    }

    public static String getFacebookEmail() {
        return getString(KEY_FACEBOOK_EMAIL);
    }

    public static void saveFacebookEmail(String facebookEmail) {
        saveString(KEY_FACEBOOK_EMAIL, facebookEmail);
    }

    public static String getFacebookName() {
        return getString(KEY_FACEBOOK_NAME);
    }

    public static void saveFacebookName(String facebookName) {
        saveString(KEY_FACEBOOK_NAME, facebookName);
    }

    public static String getFacebookAvatar() {
        return getString(KEY_FACEBOOK_AVATAR);
    }

    public static void saveFacebookAvatar(String facebookAvatar) {
        saveString(KEY_FACEBOOK_AVATAR, facebookAvatar);
    }

    /**
     * Logs the user out: removes the e-mail and Facebook sign-in data and the client token.
     */
    public static void removeAuthorizationData() {
        // One editor and one apply() make the removal of all eight keys take effect together; a
        // key added to this class survives sign-out unless it is also removed here.
        getPreferences().edit()
                .remove(KEY_USER_NAME)
                .remove(KEY_PASSWORD_HASH)
                .remove(KEY_TEMP_PASSWORD_HASH)
                .remove(KEY_FACEBOOK_TOKEN)
                .remove(KEY_FACEBOOK_EMAIL)
                .remove(KEY_FACEBOOK_NAME)
                .remove(KEY_FACEBOOK_AVATAR)
                .remove(KEY_CLIENT_TOKEN)
                .apply();
    }
}
