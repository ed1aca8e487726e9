/*
 * Stand-in for the Braintree SDK interface PaymentMethodNoncesUpdatedListener, written for this
 * project from its callers.
 */
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.List;

public interface PaymentMethodNoncesUpdatedListener {

    void onPaymentMethodNoncesUpdated(List<PaymentMethodNonce> paymentMethodNonces);
}
