/*
 * Stand-in for the Braintree SDK payment screen, written for this project. The stand-in billing
 * service takes no payment: the screen finishes at once with RESULT_CANCELED. Needs an <activity>
 * entry in the app's manifest.
 */
package com.braintreepayments.api;

import android.app.Activity;
import android.os.Bundle;

public class BraintreePaymentActivity extends Activity {

    /** Stand-in (not an SDK member): the client token PaymentRequest passes in. */
    public static final String EXTRA_CLIENT_TOKEN = "com.braintreepayments.api.standin.EXTRA_CLIENT_TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
