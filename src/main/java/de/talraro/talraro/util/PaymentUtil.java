/*
 * Fetches a payment client token from the backend, saves it in the sign-in preferences and uses it
 * to create a Braintree fragment. The fragment's stored payment methods are then requested. The
 * first nonce returned is posted on the default EventBus as a "kPAYMENT_METHOD_RECEIVED" event.
 * Both callbacks cast the context to Activity, so callers must pass an Activity.
 */
package de.talraro.talraro.util;

import android.app.Activity;
import android.content.Context;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PaymentMethod;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.PaymentMethodNoncesUpdatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import de.talraro.talraro.CINErrorHandler;
import de.talraro.talraro.ClientTokenListener;
import de.talraro.talraro.api.CINPaymentApiClient;
import de.talraro.talraro.util.EventBusMessages.CINDefaultMessageEvent;
import de.talraro.talraro.util.preferences.SignInPreference;
import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

public class PaymentUtil {
    public static final int PAYMENT_REQUEST_CODE = 1;

    public static void getClientToken(final Context context, final ClientTokenListener clientTokenListener) {
        CINPaymentApiClient.getClientToken(new CINPaymentApiClient.ClientTokenAPIClientCallback() {
            @Override
            public void onClientTokenReceived(String clientToken) {
                // The token is saved before the fragment is built, so isClientTokenReceived is
                // true from here on, even if the fragment creation below fails.
                SignInPreference.saveClientToken(clientToken);
                try {
                    // Skips the fragment when the activity has already been destroyed by the time
                    // the network reply arrives.
                    if (!((Activity) context).isDestroyed()) {
                        BraintreeFragment braintreeFragment = BraintreeFragment.newInstance((Activity) context, SignInPreference.getClientToken());
                        PaymentUtil.getPaymentMethod(braintreeFragment);
                    }
                } catch (IllegalStateException e) {
                    // Both exceptions are only printed, so no payment-method event follows a
                    // failed fragment creation.
                    e.printStackTrace();
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }, new CINPaymentApiClient.ErrorClientTokenCallback() {
            @Override
            public void onErrorReceived(int statusCode) {
                // Status -106 goes only to the optional listener and nothing is shown if it is
                // null. Any other status shows the error dialog for code -200, unless the activity
                // is gone.
                if (statusCode == -106) {
                    if (clientTokenListener != null) {
                        clientTokenListener.onClientTokenErrorReceived();
                    }
                } else {
                    if (!((Activity) context).isDestroyed()) {
                        CINErrorHandler.getErrorDialog(context, -200).show();
                    }
                }
            }
        });
    }

    /**
     * Reports whether a non-empty token is stored in the preferences, not whether it is still
     * valid.
     */
    public static boolean isClientTokenReceived() {
        return !SignInPreference.getClientToken().equals("");
    }

    public static void getPaymentMethod(BraintreeFragment fragment) {

        // The listener is registered before the request below so that the nonce update reaches it.
        fragment.addListener(new PaymentMethodNoncesUpdatedListener() {
            @Override
            public void onPaymentMethodNoncesUpdated(List<PaymentMethodNonce> paymentMethodNonces) {
                // Only the first nonce is posted; an empty list posts nothing.
                for (PaymentMethodNonce paymentMethodNonce : paymentMethodNonces) {
                    EventBus.getDefault().post(new CINDefaultMessageEvent("kPAYMENT_METHOD_RECEIVED", paymentMethodNonce));
                    break;
                }
            }
        });

        PaymentMethod.getPaymentMethodNonces(fragment, true);
    }
}
