/*
 * Treats a user as logged in when any one of the stored password hash, user name or Facebook token
 * is non-empty. Logging out clears the stored authorization data, then stops the ticket manager's
 * timer and deletes its tickets.
 */
package de.talraro.talraro.util;

import de.talraro.talraro.CINTicketsManager;
import de.talraro.talraro.util.preferences.SignInPreference;

public class LoginUtil {
    public static boolean isUserLoggedIn() {

        return !SignInPreference.getPasswordHash().equals("") || !SignInPreference.getUserName().equals("") || !SignInPreference.getFacebookToken().equals("");
    }

    public static void logOutUser() {
        SignInPreference.removeAuthorizationData();
        CINTicketsManager.getInstance().cancelTimer();
        CINTicketsManager.getInstance().deleteTickets();
    }
}
