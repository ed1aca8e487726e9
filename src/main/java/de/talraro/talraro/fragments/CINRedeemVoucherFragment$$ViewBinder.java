/*
 * Looks up the three views of the voucher layout in a given source and assigns them, cast to their
 * field types, to the fragment's button, text field and progress bar; unbind clears those same
 * three fields again.
 */
package de.talraro.talraro.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

/**
 * Butterknife binder for the {@link de.talraro.talraro.fragments.CINRedeemVoucherFragment}
 */
public class CINRedeemVoucherFragment$$ViewBinder<T extends CINRedeemVoucherFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each view is looked up as required, so a missing id fails at this point with the quoted
        // field name, and is then cast to the declared field type.
        view = finder.findRequiredView(source, R.id.layout_redeem_voucher_button, "field 'redeemVoucherButton'");
        target.redeemVoucherButton = finder.castView(view, R.id.layout_redeem_voucher_button, "field 'redeemVoucherButton'");
        view = finder.findRequiredView(source, R.id.layout_redeem_voucher_field, "field 'redeemVoucherField'");
        target.redeemVoucherField = finder.castView(view, R.id.layout_redeem_voucher_field, "field 'redeemVoucherField'");
        view = finder.findRequiredView(source, R.id.layout_redeem_voucher_progressbar, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.layout_redeem_voucher_progressbar, "field 'progressBar'");
    }

    /**
     * Clears exactly the fields bind set, so the fragment holds no view references until it is
     * bound again.
     */
    @Override
    public void unbind(final T target) {
        //Release
        target.redeemVoucherButton = null;
        target.redeemVoucherField = null;
        target.progressBar = null;
    }
}
