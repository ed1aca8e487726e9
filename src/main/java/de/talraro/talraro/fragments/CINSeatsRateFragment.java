/*
 * Shows a sheet that lists the seat plan's rates from a rate helper and reports completion to a
 * listener, both handed in through newInstance. onCreateView binds the views, fills a RecyclerView
 * from the helper and registers with the helper, so that helper changes redraw the whole list.
 * Leaving through the exit button or any toolbar menu item is allowed only when the helper reports
 * zero available seats. Otherwise a dialog naming the total seat count blocks the exit. On a valid
 * exit the fragment tells the listener, restores the toolbar title and icon that initUI hid, and
 * pops itself with a slide-down animation.
 */
package de.talraro.talraro.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.CINSeatRatesListener;
import de.talraro.talraro.CINSeatsRateAdapter;
import de.talraro.talraro.R;
import de.talraro.talraro.util.CINSeatsRateHelper;
import de.talraro.talraro.util.ui.CINResources;

public class CINSeatsRateFragment extends CINAbstractFragment implements View.OnClickListener,
        CINSeatsRateHelper.SeatsRateHelperListener {

    // -------------------------------- CONSTANTS -------------------------------------------------

    private static final float DISABLED_BUTTON_ALPHA = 0.5f;
    private static final float NORMAL_BUTTON_ALPHA = 1f;

    // -------------------------------- FIELDS ----------------------------------------------------

    @Bind(R.id.layout_seats_rate_exit_btn)
    Button exitButton;
    @Bind(R.id.layout_seats_rate_rec_view)
    RecyclerView recyclerView;

    /**
     * These three fields are set only in code, not kept in arguments, so they live only as long as
     * this instance does.
     */
    private CINSeatsRateHelper rateHelper;
    private CINSeatRatesListener seatRatesListener;
    private CINSeatsRateAdapter adapter;

    // -------------------------------- CONSTRUCTION ----------------------------------------------

    public CINSeatsRateFragment() {
        // Do nothing.
    }

    /**
     * This is the way to build a usable sheet. The public no-argument constructor leaves both
     * fields null, which onCreateView treats as nothing to rate.
     */
    public static CINSeatsRateFragment newInstance(CINSeatsRateHelper rateHelper,
                                                   CINSeatRatesListener seatRatesListener) {
        CINSeatsRateFragment seatsRateFragment = new CINSeatsRateFragment();
        seatsRateFragment.rateHelper = rateHelper;
        seatsRateFragment.seatRatesListener = seatRatesListener;

        return seatsRateFragment;
    }

    // -------------------------------- LAYOUT ----------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Retaining the instance keeps rateHelper and seatRatesListener across configuration
        // changes, since they exist only in fields.
        setRetainInstance(true);

        // Made again by the system (after the process ended) without the seat plan's rates: nothing to rate, the sheet closes
        if (rateHelper == null) {
            // commitAllowingStateLoss lets the removal go ahead even if state was already saved.
            // Returning null leaves no view to bind.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return null;
        }

        View view = inflater.inflate(R.layout.layout_seats_rate_fragment, null);

        // Binding must come before initUI, which uses recyclerView, and before the click listener
        // is set on exitButton.
        ButterKnife.bind(this, view);
        initUI();
        exitButton.setOnClickListener(this);
        // Registered after initUI so the adapter already exists when the helper calls
        // updateSeatsRateAdapter.
        rateHelper.setSeatsRateListener(this);

        return view;
    }

    private void initUI() {
        // Hides the toolbar icon while the sheet is shown; enableToolbarBackNavigationItem puts it
        // back on exit.
        CINApplication.getFragmentManager().disableToolbarIcon();
        adapter = new CINSeatsRateAdapter(rateHelper, getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item is handled here the same way as the exit button, without checking its id.
        // The sheet exits only when the helper reports zero available seats; otherwise the dialog
        // shows. Returning true marks the item as handled.
        if (rateHelper.getAvailableSeatsCount() != 0) {
            showSpreadSeatsErrorDialog();
        } else {
            // Order on exit: notify the listener first, then restore the title and icon, then pop
            // this fragment using slide_down for both animations.
            seatRatesListener.completeSeatRatesButtonCLick();
            enableToolbarBackNavigationItem();
            CINApplication.getFragmentManager().pop(R.anim.slide_down, R.anim.slide_down);
        }
        return true;
    }

    /**
     * Helper method to enable back button navigation on toolbar.
     */
    private void enableToolbarBackNavigationItem() {
        CINApplication.getFragmentManager().showToolbarTitle();
        CINApplication.getFragmentManager().setToolbarIcon();
    }

    @Override
    public boolean canBeOverlaid() {
        return false;
    }

    @Override
    public boolean invalidateOptionsMenu() {
        return false;
    }

    @Override
    public boolean deflateOptionsMenu(MenuInflater menuInflater, Menu menu) {
        return false;
    }

    @Override
    public String getTitle() {
        return CINResources.getStringResource(R.string.Rate);
    }

    @Override
    public Integer getToolbarBackgroundColor() {
        return CINResources.getColorResource(R.color.black);
    }

    @Override
    public Integer getToolbarIconColor() {
        return null;
    }

    @Override
    public Integer getToolbarActionColor() {
        return null;
    }

    @Override
    public boolean hideSoftKeyboardOnInit() {
        return false;
    }

    // -------------------------------- ONCLICKLISTENER INTERFACE ---------------------------------

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_seats_rate_exit_btn:
                // Same exit check as onOptionsItemSelected. For example, with 2 seats still
                // available the dialog shows and the sheet stays open.
                if (rateHelper.getAvailableSeatsCount() != 0) {
                    showSpreadSeatsErrorDialog();
                } else {
                    seatRatesListener.completeSeatRatesButtonCLick();
                    enableToolbarBackNavigationItem();
                    CINApplication.getFragmentManager().pop(R.anim.slide_down, R.anim.slide_down);
                }
            default:
                break;
        }
    }

    // -------------------------------- SeatsRateHelperListener INTERFACE implemented ---------------------------------

    @Override
    public void updateSeatsRateAdapter() {
        // Called by the helper once this fragment is registered. It redraws the whole list rather
        // than single rows.
        adapter.notifyDataSetChanged();
    }

    // -------------------------------- PRIVATE CLASS METHODS -------------------------------------

    // Shows a dialog
    private void showSpreadSeatsErrorDialog() {
        // The title is the error string formatted with the helper's total seat count. The dialog
        // is not cancelable, so only OK closes it. OK just dismisses it, leaving the sheet open
        // for further changes.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(CINApplication.getContext().
                        getString(R.string.seats_rate_error_dialog_title, rateHelper.getTotalSeatsCount()))
                .setCancelable(false)
                .setPositiveButton(CINResources.getStringResource(R.string.general_ok_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }
}
