/*
 * Shows a screen where the user types a voucher code and redeems it for the current booking.
 * onCreateView inflates the layout, binds the views through the generated binder and wires the
 * button. A click shows the progress bar and calls the API client, passing this fragment as both
 * callbacks. The error callback hides the progress bar and shows a dialog. The success callback
 * hides it, pops this fragment and posts the entered code with the voucher amount on the event
 * bus. The remaining overrides describe toolbar, menu and keyboard behaviour to the host.
 */
package de.talraro.talraro.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.CINErrorHandler;
import de.talraro.talraro.R;
import de.talraro.talraro.api.CINRedeemVoucherAPIClient;
import de.talraro.talraro.model.CINVoucher;
import de.talraro.talraro.util.CINAndroidUtil;
import de.talraro.talraro.util.EventBusMessages.CINVoucherMessageEvent;
import de.talraro.talraro.util.ui.CINResources;
import de.greenrobot.event.EventBus;

/**
 * Simple fragment to show a {@link Button} and {@link EditText} to redeem a voucher
 *
 */
public class CINRedeemVoucherFragment extends CINAbstractFragment implements CINRedeemVoucherAPIClient.ErrorAPIClientCallback, CINRedeemVoucherAPIClient.RedeemVoucherClientCallback {

    @Bind(R.id.layout_redeem_voucher_button)
    Button redeemVoucherButton;

    @Bind(R.id.layout_redeem_voucher_field)
    EditText redeemVoucherField;

    @Bind(R.id.layout_redeem_voucher_progressbar)
    ProgressBar progressBar;

    /** The booking transaction ID of the current booking */
    private String bookingTransactionId;

    /**
     * Gets a new instance of the voucher fragment
     *
     * @param bookingTransactionId The booking transaction ID of the booking to redeem the voucher for
     * @return The new {@link CINRedeemVoucherFragment} instance
     */
    public static CINRedeemVoucherFragment newInstance(final String bookingTransactionId) {
        // The transaction ID is held only in this field and not in an argument bundle, so it
        // survives rotation only because onCreateView retains the instance.
        final CINRedeemVoucherFragment fragment = new CINRedeemVoucherFragment();
        fragment.bookingTransactionId = bookingTransactionId;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Sets retain instance to true to not recreate the fragment when rotating
        setRetainInstance(true);

        final View v = inflater.inflate(R.layout.layout_redeem_voucher, null);
        // Binding must happen before initView, which dereferences the bound button, field and
        // progress bar.
        ButterKnife.bind(this, v);

        initView();

        return v;
    }

    /**
     * Initialization of all views
     */
    private void initView() {
        redeemVoucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The progress bar stays visible until one of the two callbacks hides it again.
                progressBar.setVisibility(View.VISIBLE);
                CINAndroidUtil.hideKeyboard(redeemVoucherButton);
                // The code is sent exactly as typed, an empty field included; this fragment
                // receives both the error callback and the success callback.
                CINRedeemVoucherAPIClient.redeemVoucher(redeemVoucherField.getText().toString(), bookingTransactionId,
                        CINRedeemVoucherFragment.this, CINRedeemVoucherFragment.this);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard whenever the fragment stops as well, not only after a click.
        CINAndroidUtil.hideKeyboard(redeemVoucherButton);
    }

    @Override
    public boolean canBeOverlaid() {
        return true;
    }

    @Override
    public boolean invalidateOptionsMenu() {
        return true;
    }

    @Override
    public boolean deflateOptionsMenu(final MenuInflater inflater, final Menu menu) {
        inflater.inflate(R.menu.cinema_detail_menu, menu);
        // Reuses the cinema detail menu but hides its info action on this screen.
        menu.findItem(R.id.action_info).setVisible(false);
        return true;
    }

    @Override
    public String getTitle() {
        return CINResources.getStringResource(R.string.layout_redeem_voucher_toolbar_title);
    }

    @Override
    public Integer getToolbarBackgroundColor() {
        return CINResources.getColorResource(R.color.talraro_pink_dark);
    }

    @Override
    public Integer getToolbarIconColor() {
        return CINResources.getColorResource(R.color.white);
    }

    @Override
    public Integer getToolbarActionColor() {
        return CINResources.getColorResource(R.color.white);
    }

    @Override
    public boolean hideSoftKeyboardOnInit() {
        return true;
    }

    @Override
    public void onErrorReceived(final int errorCode) {
        progressBar.setVisibility(View.GONE);
        // Only the voucher specific error codes are shown as they are, everything else as a generic error
        if (errorCode == -101 ||
                errorCode == -102) {
            // Codes -101 and -102 get their own dialog; any other code, for example -5, falls to
            // the else branch and shows the dialog for -100.
            CINErrorHandler.getErrorDialog(getActivity(), errorCode).show();
        } else {
            CINErrorHandler.getErrorDialog(getActivity(), -100).show();
        }
    }

    @Override
    public void onRedeemVoucherCallbackReceived(final CINVoucher voucher) {
        progressBar.setVisibility(View.GONE);
        // The fragment is popped before the event is posted; the event carries the text still in
        // the field and the amount of the returned voucher.
        CINApplication.getFragmentManager().popFragment();
        EventBus.getDefault().post(new CINVoucherMessageEvent(redeemVoucherField.getText().toString(), voucher.getVoucherAmount()));
    }
}
