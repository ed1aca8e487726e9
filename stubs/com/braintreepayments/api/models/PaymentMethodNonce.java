/*
 * Stand-in for the Braintree SDK class PaymentMethodNonce, written for this project from its
 * callers. The stand-in billing service never hands out a nonce; the public constructor is there so
 * that tests can make one (the app's code creates none).
 */
package com.braintreepayments.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentMethodNonce implements Parcelable {

    private final String mNonce;
    private final String mTypeLabel;

    /** For tests: nonce is what the app sends to its backend, typeLabel what it shows (e.g. "Visa"). */
    public PaymentMethodNonce(String nonce, String typeLabel) {
        mNonce = nonce;
        mTypeLabel = typeLabel;
    }

    protected PaymentMethodNonce(Parcel in) {
        mNonce = in.readString();
        mTypeLabel = in.readString();
    }

    public String getNonce() {
        return mNonce;
    }

    public String getTypeLabel() {
        return mTypeLabel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNonce);
        dest.writeString(mTypeLabel);
    }

    public static final Creator<PaymentMethodNonce> CREATOR = new Creator<PaymentMethodNonce>() {
        @Override
        public PaymentMethodNonce createFromParcel(Parcel in) {
            return new PaymentMethodNonce(in);
        }

        @Override
        public PaymentMethodNonce[] newArray(int size) {
            return new PaymentMethodNonce[size];
        }
    };
}
