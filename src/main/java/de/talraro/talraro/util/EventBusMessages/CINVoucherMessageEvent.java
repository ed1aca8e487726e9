/*
 * Immutable event value holding a voucher code and its amount; the amount is a float, so a value
 * such as 0.1 is held only approximately.
 */
package de.talraro.talraro.util.EventBusMessages;

public class CINVoucherMessageEvent {

    private final String mVoucherCode;
    private final float mVoucherAmount;

    public CINVoucherMessageEvent(String voucherCode, float voucherAmount) {
        mVoucherCode = voucherCode;
        mVoucherAmount = voucherAmount;
    }

    public String getVoucherCode() {
        return mVoucherCode;
    }

    public float getVoucherAmount() {
        return mVoucherAmount;
    }

}
