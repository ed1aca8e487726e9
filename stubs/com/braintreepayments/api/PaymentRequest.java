/*
 * Stand-in for the Braintree SDK class PaymentRequest, written for this project from its callers.
 * getIntent opens the stand-in payment screen (BraintreePaymentActivity), which answers unpaid.
 */
package com.braintreepayments.api;

import android.content.Context;
import android.content.Intent;

public class PaymentRequest {

    private String mClientToken;

    public PaymentRequest clientToken(String clientToken) {
        mClientToken = clientToken;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, BraintreePaymentActivity.class)
                .putExtra(BraintreePaymentActivity.EXTRA_CLIENT_TOKEN, mClientToken);
    }
}
