/*
 * Turns incoming push messages into app navigation. handlePush builds an intent carrying the alert
 * text and push bundle and starts either the main activity or the splash screen, depending on
 * whether the main activity is running. The main activity then hands an action string or a
 * deep-link JSON string to handlePushAction or handlePushDeepLink. Those open the tickets screen
 * or the payment options for a logged-in user, and otherwise open the drawer or press the profile
 * button.
 */
package de.talraro.talraro.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.urbanairship.push.PushMessage;

import de.talraro.talraro.CINAppMainActivity;
import de.talraro.talraro.CINApplication;
import de.talraro.talraro.CINProfileActivity;
import de.talraro.talraro.CINSplashScreenActivity;
import de.talraro.talraro.fragments.CINUserTicketsFragment;
import de.talraro.talraro.util.LoginUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CINPushManager {

    /**
     * Extra keys under which the alert text and the push bundle are put on the launch intent.
     */
    public static final String PUSH_ALERT_INTENT_KEY = "PUSH_ALERT_INTENT_KEY";
    public static final String PUSH_BUNDLE_KEY = "PUSH_BUNDLE_KEY";
    public static final String PUSH_ACTION_KEY = "action";
    public static final String PUSH_AIRSHIP_ACTION = "com.urbanairship.actions";
    /**
     * Compared against the authority of the deep-link URI; the payment authority has the same text
     * as PUSH_ACTION_SHOW_PAYMENT.
     */
    public static final String PUSH_DEEP_LINK_AUTHORITY_TICKETS = "tickets";
    public static final String PUSH_DEEP_LINK_AUTHORITY_PAYMENT_OPTIONS = "show_payment_options";

    public static final String PUSH_ACTION_SHOW_TICKETS = "show_tickets";
    public static final String PUSH_ACTION_SHOW_PAYMENT = "show_payment_options";

    /**
     * The application context is not an activity, which is why the built intents carry
     * FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP brings an existing instance forward and finishes the
     * activities above it.
     */
    public static void handlePush(PushMessage message) {
        Intent intent;
        if (CINApplication.isMainActivityLaunched) {
            intent = getPushMainActivityIntent(message.getAlert(), message.getPushBundle());
        } else {
            intent = getPushSplashScreenActivityIntent(message.getAlert(), message.getPushBundle());
        }
        CINApplication.getContext().startActivity(intent);
    }

    public static Intent getPushMainActivityIntent(String alert, Bundle bundle) {
        Intent newIntent = new Intent(CINApplication.getContext(), CINAppMainActivity.class);
        newIntent.putExtra(PUSH_ALERT_INTENT_KEY, alert);
        newIntent.putExtra(PUSH_BUNDLE_KEY, bundle);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return newIntent;
    }

    public static Intent getPushSplashScreenActivityIntent(String alert, Bundle bundle) {
        Intent newIntent = new Intent(CINApplication.getContext(), CINSplashScreenActivity.class);
        newIntent.putExtra(PUSH_ALERT_INTENT_KEY, alert);
        newIntent.putExtra(PUSH_BUNDLE_KEY, bundle);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return newIntent;
    }

    /**
     * Matching is by exact string; null or any other value leaves the screen unchanged.
     */
    public static void handlePushAction(CINAppMainActivity mActivity, String pushAction, DrawerLayout mDrawerLayout, RelativeLayout mProfileButton) {
        if (pushAction != null && pushAction.equals(PUSH_ACTION_SHOW_TICKETS)) {
            handleTicketsAction(mDrawerLayout);
        } else if (pushAction != null && pushAction.equals(PUSH_ACTION_SHOW_PAYMENT)) {
            handlePaymentAction(mActivity, pushAction, mProfileButton);
        }
    }

    /**
     * Login state is checked at call time, so the same push leads to the tickets list or to the
     * left drawer depending on whether a user is signed in.
     */
    private static void handleTicketsAction(DrawerLayout mDrawerLayout) {
        //open tickets
        if (LoginUtil.isUserLoggedIn()) {
            handleTicketsPush();
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    private static void handlePaymentAction(CINAppMainActivity mActivity, String pushAction, RelativeLayout mProfileButton) {
        if (LoginUtil.isUserLoggedIn()) {
            handlePaymentPush(mActivity, pushAction);
        } else {
            // Simulates a tap on the profile button, running whatever click listener it has,
            // rather than opening the payment screen directly.
            mProfileButton.performClick();
        }
    }

    private static void handleTicketsPush() {
        CINApplication.getFragmentManager().pushFragment(CINUserTicketsFragment.newInstance());
    }

    private static void handlePaymentPush(Activity mActivity, String pushAction) {
        Intent i = new Intent(mActivity, CINProfileActivity.class);
        // The extra value is the action string passed in; when reached through handlePushDeepLink
        // that is the whole JSON text, not just an action name.
        i.putExtra(CINProfileActivity.SHOW_PAYMENT, pushAction);
        mActivity.startActivity(i);
    }

    public static void handlePushDeepLink(CINAppMainActivity mActivity, String mPushAction, DrawerLayout mDrawerLayout, RelativeLayout mProfileButton) {
        try {
            JSONObject json = new JSONObject(mPushAction);
            if (json != null) {
                String deepLink = json.getString("^d");
                if (deepLink != null) {
                    Uri uri = Uri.parse(deepLink);// Prepare uri object to read params
                    if (uri.getAuthority().equals(PUSH_DEEP_LINK_AUTHORITY_TICKETS)) {
                        handleTicketsAction(mDrawerLayout);
                    } else if (uri.getAuthority().equals(PUSH_DEEP_LINK_AUTHORITY_PAYMENT_OPTIONS)) {
                        handlePaymentAction(mActivity, mPushAction, mProfileButton);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
