/*
 * Stand-in for the Braintree SDK class PayPalAccountNonce, written for this project from its
 * callers: a nonce for a PayPal account, with the account's e-mail. Like PaymentMethodNonce, only
 * tests make one.
 */
package com.braintreepayments.api.models;

import android.os.Parcel;

public class PayPalAccountNonce extends PaymentMethodNonce {

    private final String mEmail;

    /** For tests. */
    public PayPalAccountNonce(String nonce, String email) {
        super(nonce, "PayPal");
        mEmail = email;
    }

    protected PayPalAccountNonce(Parcel in) {
        super(in);
        mEmail = in.readString();
    }

    public String getEmail() {
        return mEmail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mEmail);
    }

    public static final Creator<PayPalAccountNonce> CREATOR = new Creator<PayPalAccountNonce>() {
        @Override
        public PayPalAccountNonce createFromParcel(Parcel in) {
            return new PayPalAccountNonce(in);
        }

        @Override
        public PayPalAccountNonce[] newArray(int size) {
            return new PayPalAccountNonce[size];
        }
    };
}
