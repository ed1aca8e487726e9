/*
 * Wraps a single float voucher amount with a getter and setter and no validation.
 */
package de.talraro.talraro.model;

public class CINVoucher {
    private float voucherAmount;

    public float getVoucherAmount() {
        return voucherAmount;
    }

    public void setVoucherAmount(float voucherAmount) {
        this.voucherAmount = voucherAmount;
    }
}
