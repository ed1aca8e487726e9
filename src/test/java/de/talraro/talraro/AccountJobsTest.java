/*
 * Robolectric tests that drive the account screens from the app's main activity against a local
 * HTTP API server. They cover sign-in, account creation, password reset and change, the profile
 * with its payment entry, and the info web pages. Each test starts the app, opens screens by
 * clicking their views, waits for the dialog or activity that answers, and reads texts from the
 * view tree. Followed activities are tracked so that releaseProcessState can unregister them from
 * EventBus and log out after every test, since that state outlives the test instance.
 */
package de.talraro.talraro;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braintreepayments.api.BraintreePaymentActivity;
import com.facebook.StandInAccount;
import com.facebook.login.LoginManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;
import de.talraro.talraro.util.CINHashUtil;
import de.talraro.talraro.util.LoginUtil;
import de.talraro.talraro.util.preferences.SignInPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 11: sign in from the drawer, create an account, forgot password, the profile and the info pages,
 * from the app's start against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

    /**
     * MAIL and PASSWORD must match an account the server already knows: several tests sign in with
     * them and expect success, and creating an account with MAIL expects it to exist already.
     */
    private static final String MAIL = "max@example.com";
    private static final String PASSWORD = "kino1234";

    /**
     * JUnit creates a new instance for each test, so this list holds only the current test's
     * activities.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    /**
     * Activities of this test stay registered with the process-wide EventBus unless let go here; the tickets
     * manager's cache and timer and the Facebook token are process-wide too.
     */
    @After
    public void releaseProcessState() {
        // Logging out clears the stored sign-in data, so the next test starts logged out.
        LoginUtil.logOutUser();
        LoginManager.getInstance().logOut();
        for (Activity activity : mActivities) {
            if (EventBus.getDefault().isRegistered(activity)) {
                EventBus.getDefault().unregister(activity);
            }
        }
    }

    @Test
    public void signInFromTheDrawerOpensTheProfileAndLoadsTheTickets() throws Exception {
        // The ticket is bought over the API before the app starts, so the sign-in below has one
        // active ticket to load.
        sellTicketTo(MAIL, PASSWORD);
        CINAppMainActivity main = start();
        CINLoginDataActivity login = openSignIn(main);
        View button = login.findViewById(R.id.activity_login_data_sign_in_button);
        // The sign-in button stays disabled until both the e-mail and the password are filled, so
        // it is checked after each field.
        assertFalse(button.isEnabled());
        type(login, R.id.activity_login_data_email, MAIL);
        assertFalse(button.isEnabled());
        type(login, R.id.activity_login_data_password, PASSWORD);
        assertTrue(button.isEnabled());

        // click waits for a dialog other than the one shown before the click, so the answer to
        // this click is the dialog read here.
        Dialog dialog = click(button);
        assertTrue(texts(dialog).contains("Anmeldung erfolgreich"));
        ok(dialog);
        CINProfileActivity profile = follow(CINProfileActivity.class);
        // Confirming the success dialog both opens the profile and finishes the sign-in screen.
        assertTrue(login.isFinishing());
        assertEquals(MAIL, text(profile, R.id.activity_profile_email));
        // The tickets loaded after the sign-in give the drawer its count of active tickets.
        idleUntil("tickets count in the drawer", () -> "1".equals(text(main, R.id.drawerTicketsCount))
                && main.findViewById(R.id.drawerTicketsCountContainer).getVisibility() == View.VISIBLE, 15000);
    }

    @Test
    public void unknownEmailAndWrongPasswordShowTheirDialogsAndLeaveTheUserLoggedOut() {
        CINLoginDataActivity login = openSignIn(start());
        // The unknown address and the wrong password each get their own message, and neither signs
        // the user in nor closes the sign-in screen.
        assertTrue(texts(signIn(login, "niemand@example.com", PASSWORD)).contains("E-Mail-Adresse unbekannt"));
        assertFalse(LoginUtil.isUserLoggedIn());
        assertTrue(texts(signIn(login, MAIL, "falsch123")).contains("Falsches Passwort"));
        assertFalse(LoginUtil.isUserLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookSignInShowsTheFacebookProfile() {
        CINLoginDataActivity login = openSignIn(start());
        // No dialog is awaited here, because the Facebook button leads straight to the profile.
        login.findViewById(R.id.activity_facebook_login_button_custom).performClick();
        CINProfileActivity profile = follow(CINProfileActivity.class);
        assertEquals(StandInAccount.NAME, text(profile, R.id.activity_profile_facebook_name));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.activity_profile_facebook_container).getVisibility());
        // A Facebook profile hides the e-mail block and both password actions and shows the
        // Facebook block instead.
        assertEquals(View.GONE, profile.findViewById(R.id.activity_profile_mail_container).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.activity_profile_change_password_action).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.activity_profile_forgot_password_action).getVisibility());
        ImageView avatar = profile.findViewById(R.id.activity_profile_facebook_avatar);
        idleUntil("the Facebook avatar", () -> avatar.getDrawable() != null, 10000);
        // The stand-in knows the Facebook user: it hands out a payment client token.
        idleUntil("a client token", () -> !SignInPreference.getClientToken().isEmpty(), 10000);
    }

    @Test
    public void createAnAccountNeedsTheConsentsThenOpensTheProfile() {
        CINLoginDataActivity login = openSignIn(start());
        CINCreateAccountActivity create = openCreateAccount(login, "neu@example.com", "geheim123");
        View send = create.findViewById(R.id.activity_create_new_account_send_button);
        // Sending with neither consent switch on, and again with only the terms switch on, must
        // report incomplete input; only both switches together let the request go out.
        assertTrue(texts(click(send)).contains("Angaben unvollständig"));

        ((SwitchCompat) create.findViewById(R.id.activity_create_new_account_terms_switch)).setChecked(true);
        assertTrue(texts(click(send)).contains("Angaben unvollständig"));
        ((SwitchCompat) create.findViewById(R.id.activity_create_new_account_privacy_switch)).setChecked(true);
        Dialog dialog = click(send);
        assertTrue(texts(dialog).contains("Registrierung erfolgreich"));
        ok(dialog);
        CINProfileActivity profile = follow(CINProfileActivity.class);
        // A successful sign-up finishes both the create screen and the sign-in screen below it.
        assertTrue(create.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("neu@example.com", text(profile, R.id.activity_profile_email));
        // The new user exists at the stand-in with this password: its signed requests are accepted.
        idleUntil("a client token", () -> !SignInPreference.getClientToken().isEmpty(), 10000);
    }

    @Test
    public void createAnAccountForARegisteredEmailShowsAccountExists() {
        CINCreateAccountActivity create = openCreateAccount(openSignIn(start()), MAIL, "geheim123");
        ((SwitchCompat) create.findViewById(R.id.activity_create_new_account_terms_switch)).setChecked(true);
        ((SwitchCompat) create.findViewById(R.id.activity_create_new_account_privacy_switch)).setChecked(true);
        // A registered address is rejected with its own message, and the user stays logged out
        // with the screen still open.
        assertTrue(texts(click(create.findViewById(R.id.activity_create_new_account_send_button))).contains("Konto existiert bereits"));
        assertFalse(LoginUtil.isUserLoggedIn());
        assertFalse(create.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheRequestOrReportsAFailureAndGoesBack() {
        CINLoginDataActivity login = openSignIn(start());
        // Each row pairs an address with a fragment of the expected reply: the known address gets
        // a confirmation, the unknown one a failure notice, and the screen closes after OK in both
        // cases.
        String[][] cases = {{MAIL, "E-Mail versendet"}, {"niemand@example.com", "konnte nicht zurückgesetzt werden"}};
        for (String[] c : cases) {
            // The screen is opened again for every row, since the previous one has finished.
            login.findViewById(R.id.activity_login_data_forgot_password_action).performClick();
            CINForgotPasswordActivity forgot = follow(CINForgotPasswordActivity.class);
            type(forgot, R.id.activity_forgot_password_email, c[0]);
            Dialog dialog = click(forgot.findViewById(R.id.activity_forgot_password_reset_password));
            // Passing the address as the assertion message names the failing row.
            assertTrue(c[0], texts(dialog).contains(c[1]));
            ok(dialog);
            assertTrue(forgot.isFinishing());
        }
    }

    @Test
    public void profileShowsTheAccountOpensThePaymentStandInAndSignsOut() {
        CINAppMainActivity main = start();
        CINProfileActivity profile = signInAsMax(main);
        assertEquals(MAIL, text(profile, R.id.activity_profile_email));
        assertEquals(View.GONE, profile.findViewById(R.id.activity_profile_facebook_container).getVisibility());
        String paymentTitle = text(profile, R.id.activity_profile_payment_action_select);

        // The payment intent carries the client token, so the test waits for the token before
        // clicking.
        idleUntil("a client token", () -> !SignInPreference.getClientToken().isEmpty(), 10000);
        profile.findViewById(R.id.activity_profile_payment_action).performClick();
        Intent payment = nextStarted(BraintreePaymentActivity.class);
        assertEquals(SignInPreference.getClientToken(), payment.getStringExtra(BraintreePaymentActivity.EXTRA_CLIENT_TOKEN));
        // Under the test runner the payment screen finishes at once with RESULT_CANCELED, as the
        // two asserts below check.
        BraintreePaymentActivity paymentScreen = launch(BraintreePaymentActivity.class, payment);
        assertTrue(paymentScreen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paymentScreen).getResultCode());
        // Handing the cancel result back to the profile must leave the payment label as it was.
        shadowOf(profile).receiveResult(payment, Activity.RESULT_CANCELED, null);
        assertEquals(paymentTitle, text(profile, R.id.activity_profile_payment_action_select));

        // Sign-out asks for confirmation first; only OK on that dialog logs out and returns to the
        // sign-in screen.
        Dialog confirm = click(profile.findViewById(R.id.activity_profile_sign_out_button));
        assertTrue(texts(confirm).contains("wirklich abmelden"));
        ok(confirm);
        follow(CINLoginDataActivity.class);
        assertTrue(profile.isFinishing());
        assertFalse(LoginUtil.isUserLoggedIn());
        // The drawer's profile button now leads to the sign-in again.
        openSignIn(main);
    }

    @Test
    public void changePasswordChecksTheCurrentOneAndTheLengthAndALaterSignInNeedsTheNewOne() {
        CINAppMainActivity main = start();
        CINProfileActivity profile = signInAsMax(main);
        // The three attempts check a wrong current password, then a seven-character new one, then
        // a valid change. Because the third still succeeds with PASSWORD, the first two changed
        // nothing.
        assertTrue(texts(changePassword(profile, "falsch123", "neuespass1")).contains("aktuelle Passwort ist nicht korrekt"));
        assertTrue(texts(changePassword(profile, PASSWORD, "kurz123")).contains("mindestens 8 Zeichen"));
        assertTrue(texts(changePassword(profile, PASSWORD, "neuespass1")).contains("Passwort geändert"));
        // The stored hash must equal the hash of the new password with MAIL and the same salt
        // constant used in sellTicketTo.
        assertEquals(CINHashUtil.computePasswordHash("neuespass1", MAIL, "PASSWORD_SALT_PLACEHOLDER"), SignInPreference.getPasswordHash());

        ok(click(profile.findViewById(R.id.activity_profile_sign_out_button)));
        CINLoginDataActivity login = follow(CINLoginDataActivity.class);
        // After signing out, the server must reject the old password and accept the new one.
        assertTrue(texts(signIn(login, MAIL, PASSWORD)).contains("Falsches Passwort"));
        assertTrue(texts(signIn(login, MAIL, "neuespass1")).contains("Anmeldung erfolgreich"));
    }

    @Test
    public void infoLinksOpenTheWebViewOnTheirPageWithItsTitle() {
        CINAppMainActivity main = start();
        assertWebView(main, R.id.layout_activtiy_main_button_contact, "Kontakt", "kontakt.html");
        assertWebView(main, R.id.layout_activtiy_main_button_datenschutz, "Datenschutz", "datenschutz.html");
        assertWebView(main, R.id.layout_activtiy_main_button_terms_and_conditions, "AGB", "agb.html");
        CINLoginDataActivity login = openSignIn(main);
        assertWebView(login, R.id.activity_login_data_privacy_policy_action, "Datenschutz", "datenschutz.html");
        assertWebView(login, R.id.activity_login_data_terms_and_conditions_action, "AGB", "agb.html");
        // Empty fields are enough here, because the screen is opened only to reach its links.
        CINCreateAccountActivity create = openCreateAccount(login, "", "");
        assertWebView(create, R.id.activity_create_new_account_privacy, "Datenschutz", "datenschutz.html");
        assertWebView(create, R.id.activity_create_new_account_terms, "AGB", "agb.html");
    }

    //==============
    // Helpers
    //==============

    private CINAppMainActivity start() {
        return track(startApp());
    }

    private <T extends Activity> T follow(Class<T> type) {
        // Every followed activity is tracked so that releaseProcessState can unregister it.
        return track(follow(type, 15000));
    }

    private <T extends Activity> T track(T activity) {
        mActivities.add(activity);
        return activity;
    }

    /** The drawer's profile button (clicked directly: the drawer never finishes opening here). */
    private CINLoginDataActivity openSignIn(CINAppMainActivity main) {
        main.findViewById(R.id.drawerButtonProfile).performClick();
        return follow(CINLoginDataActivity.class);
    }

    private CINCreateAccountActivity openCreateAccount(CINLoginDataActivity login, String mail, String password) {
        login.findViewById(R.id.activity_login_data_create_new_account_action).performClick();
        CINCreateAccountActivity create = follow(CINCreateAccountActivity.class);
        type(create, R.id.activity_create_new_account_email, mail);
        type(create, R.id.activity_create_new_account_password, password);
        return create;
    }

    private Dialog signIn(CINLoginDataActivity login, String mail, String password) {
        type(login, R.id.activity_login_data_email, mail);
        type(login, R.id.activity_login_data_password, password);
        return click(login.findViewById(R.id.activity_login_data_sign_in_button));
    }

    private CINProfileActivity signInAsMax(CINAppMainActivity main) {
        // Confirms the success dialog without reading it; tests that need its text call signIn
        // themselves.
        ok(signIn(openSignIn(main), MAIL, PASSWORD));
        return follow(CINProfileActivity.class);
    }

    /** Fills the change-password dialog and confirms it; returns the dialog that answers. */
    private Dialog changePassword(CINProfileActivity profile, String current, String newPassword) {
        Dialog dialog = click(profile.findViewById(R.id.activity_profile_change_password_action));
        ((EditText) dialog.findViewById(R.id.activity_profile_change_password_dialog_current_password)).setText(current);
        ((EditText) dialog.findViewById(R.id.activity_profile_change_password_dialog_new_password)).setText(newPassword);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passing the form dialog as the earlier one makes awaitDialog skip it while it is still
        // the latest.
        return awaitDialog(dialog);
    }

    private void assertWebView(Activity from, int buttonId, String title, String page) {
        from.findViewById(buttonId).performClick();
        CINWebViewActivity web = follow(CINWebViewActivity.class);
        assertEquals(title, web.getSupportActionBar().getTitle());
        String url = shadowOf((WebView) web.findViewById(R.id.activity_webview_web_view)).getLastLoadedUrl();
        // The page must load from the static path of the same server, host and port that api()
        // uses.
        assertEquals("http://localhost:8089/static/" + page, url);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view and waits for the dialog that answers it. */
    private static Dialog click(View view) {
        // Taking the latest dialog before the click, which may be null, lets awaitDialog tell the
        // answer apart from a dialog that was already there.
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        return awaitDialog(before);
    }

    /** Presses the dialog's positive button. */
    private static void ok(Dialog dialog) {
        // Framework and support-library AlertDialogs are separate classes, so each needs its own
        // cast to reach the positive button.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The short idle lets the work that follows the click run before the test goes on.
        idleFor(100);
    }

    private static Dialog awaitDialog(Dialog before) {
        // The dialog must be new and showing; neither the one passed in nor a dismissed dialog
        // satisfies the wait.
        idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing(), 15000);
        return ShadowDialog.getLatestDialog();
    }

    private static String texts(Dialog dialog) {
        assertNotNull("no dialog", dialog);
        StringBuilder out = new StringBuilder();
        // The walk covers the whole decor view, so titles, messages and button labels all end up
        // in the text, each followed by a newline, and tests match fragments with contains.
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    //==============
    // A sold ticket at the stand-in, bought over its API like the app does
    //==============

    private static void sellTicketTo(String mail, String password) throws Exception {
        // Uses the same salt constant as the change-password test, so the purchase is made for the
        // account the app signs in to.
        String hash = CINHashUtil.computePasswordHash(password, mail, "PASSWORD_SALT_PLACEHOLDER");
        // Looks for screenings around a fixed point; a null reply here fails with a
        // NullPointerException rather than with the assertion at the end.
        JsonArray screenings = api("screening/byLocation", "{\"latitude\":52.52,\"longitude\":13.405,\"distance\":1000}", null, null).getAsJsonArray();
        for (JsonElement screening : screenings) {
            JsonElement plan = api("booking/seatPlanByScreeningId",
                    "{\"screeningId\":\"" + screening.getAsJsonObject().get("screeningId").getAsString() + "\"}", null, null);
            if (plan == null) {
                continue; // past, or a cinema without e-tickets
            }
            String tx = plan.getAsJsonObject().get("bookingTransactionId").getAsString();
            // Takes the first key of the seat map; an empty map throws NoSuchElementException.
            String seat = plan.getAsJsonObject().getAsJsonObject("seatDataContainer").getAsJsonObject("seatMap").keySet().iterator().next();
            JsonObject allocated = api("booking/allocateSeats", "{\"bookingTransactionId\":\"" + tx + "\",\"seatChoices\":[{\"seatId\":\"" + seat + "\"}]}",
                    null, null).getAsJsonObject();
            String amount = allocated.getAsJsonObject("ticketInfoDataContainer").get("fullAmount").getAsString();
            // The buy request repeats the full amount returned by the allocation, and it is the
            // only call sent with the user headers.
            JsonObject bought = api("payment/buy", "{\"bookingTransactionId\":\"" + tx + "\",\"fullAmount\":\"" + amount
                    + "\",\"braintreeNonce\":\"test-nonce\"}", mail, hash).getAsJsonObject();
            assertFalse(bought.toString(), bought.has("error"));
            // The first screening that can be bought ends the search; only when none can does the
            // loop reach the AssertionError.
            return;
        }
        throw new AssertionError("no bookable screening");
    }

    /** A POST to the stand-in; null for an error status. */
    private static JsonElement api(String route, String body, String user, String passwordHash) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8089/api/" + route).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The same "0" is sent as the Date header and folded into the user hash, so the two agree.
        connection.setRequestProperty("Date", "0");
        if (user != null) {
            connection.setRequestProperty("X-TALRARO-User", user);
            connection.setRequestProperty("X-TALRARO-Userhash", CINHashUtil.computeTalraRoUserHash(user, passwordHash, "0"));
        }
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Any status other than 200 yields null, which sellTicketTo treats as a screening it
        // cannot book.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        // try-with-resources closes the response stream once the JSON is parsed.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }
}
