/*
 * Stand-in for the Braintree SDK class PaymentMethod, written for this project from its callers.
 * The stand-in billing service has no stored payment methods: the fragment's listeners get an
 * empty list, on the main thread.
 */
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.interfaces.PaymentMethodNoncesUpdatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethod {

    private PaymentMethod() {
    }

    public static void getPaymentMethodNonces(final BraintreeFragment fragment, boolean defaultFirst) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (PaymentMethodNoncesUpdatedListener listener : new ArrayList<>(fragment.mNoncesListeners)) {
                    listener.onPaymentMethodNoncesUpdated(new ArrayList<PaymentMethodNonce>());
                }
            }
        });
    }
}
