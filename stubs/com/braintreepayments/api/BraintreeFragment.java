/*
 * Stand-in for the Braintree SDK class BraintreeFragment, written for this project from its
 * callers. It holds no view and talks to no service: it keeps the activity, the client token and
 * the listeners that PaymentMethod reports to.
 */
package com.braintreepayments.api;

import android.app.Activity;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.PaymentMethodNoncesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class BraintreeFragment {

    private final Activity mActivity;
    private final String mClientToken;
    final List<PaymentMethodNoncesUpdatedListener> mNoncesListeners = new ArrayList<>();

    private BraintreeFragment(Activity activity, String clientToken) {
        mActivity = activity;
        mClientToken = clientToken;
    }

    public static BraintreeFragment newInstance(Activity activity, String clientToken) throws InvalidArgumentException {
        return new BraintreeFragment(activity, clientToken);
    }

    public void addListener(PaymentMethodNoncesUpdatedListener listener) {
        mNoncesListeners.add(listener);
    }
}
