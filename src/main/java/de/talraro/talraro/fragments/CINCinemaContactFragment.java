/*
 * Shows one cinema's phone number, homepage and address next to a map that cannot be moved, and
 * turns taps on those rows into a dialer, Maps navigation, or browser/mail intent. setData must be
 * called before the view is created, because initView and getTitle read the cinema without a null
 * check. onCreateView binds the views and fills them; onResume fills them again and builds the map
 * controller only once per fragment instance.
 */
package de.talraro.talraro.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.SupportMapFragment;

import de.talraro.talraro.R;
import de.talraro.talraro.map.CINMapController;
import de.talraro.talraro.model.CINCinema;
import de.talraro.talraro.util.ui.CINResources;

public class CINCinemaContactFragment extends CINAbstractFragment {

    /**
     * Set only through setData; every text, intent and the toolbar title are built from it.
     */
    private CINCinema mSelectedCinema;

    /**
     * Created lazily in onResume; because the instance is retained, a non-null value means the map
     * was already set up for this cinema.
     */
    private CINMapController mMapController;

    @Bind(R.id.layout_contact_info_telephone)
    TextView mTvTelephoneNumber;

    @Bind(R.id.layout_contact_info_homepage)
    TextView mTvUrl;

    @Bind(R.id.layout_contact_info_adressline1)
    TextView mTvAddressLine1;

    @Bind(R.id.layout_contact_info_adressline2)
    TextView mTvAddressLine2;

    @Bind(R.id.layout_contact_info_addressline3)
    TextView mTvAddressLine3;

    @Bind(R.id.layout_contact_block_mapView)
    View mapBlockView;

    @Bind(R.id.layout_contact_container_phone)
    RelativeLayout containerPhone;

    @Bind(R.id.layout_contact_container_address)
    RelativeLayout containerAddress;

    @Bind(R.id.layout_contact_container_homepage)
    RelativeLayout containerHomepage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps mSelectedCinema and mMapController across configuration
        // changes, so setData need not be called again after a rotation.
        setRetainInstance(true);

        // Inflated without a parent, so the root is not attached here; the framework attaches the
        // returned view.
        View fragmentView = inflater.inflate(R.layout.layout_cinema_detail_contact_fragment, null);
        ButterKnife.bind(this, fragmentView);

        // swallow all touches so the map can't be moved
        mapBlockView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so no gesture reaches the map beneath this
                // overlay.
                return true;
            }
        });


        // filling data in the view
        initView();

        return fragmentView;
    }

    /**
     * Must be called before the fragment is shown; a null cinema makes initView, onResume and
     * getTitle throw NullPointerException.
     */
    public void setData(CINCinema cinema) {
        mSelectedCinema = cinema;
    }

    /**
     * Safe to call repeatedly: each call overwrites the texts and replaces the click listeners
     * rather than adding new ones.
     */
    private void initView() {
        mTvTelephoneNumber.setText(mSelectedCinema.getPhonenumber());
        mTvUrl.setText(mSelectedCinema.getHomepage());

        mTvAddressLine1.setText(mSelectedCinema.getStreet());
        // Postcode and city share one line, e.g. "12345" and "Springfield" give "12345
        // Springfield".
        mTvAddressLine2.setText(mSelectedCinema.getPostcode() + " " + mSelectedCinema.getCity());

        containerPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // action, calling number
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
                intent.setData(Uri.parse("tel:" + mSelectedCinema.getPhonenumber()));
                startActivity(intent);
            }
        });

        containerAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // action, open Google Maps Intent
                String uri = "http://maps.google.com/maps?daddr=" + mSelectedCinema.getLatitude() + "," + mSelectedCinema.getLongitude() + "&mode=driving";

                Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // Pinning the Maps app's component means startActivity throws
                // ActivityNotFoundException when that app is missing, which the catch below turns
                // into an install prompt.
                navigationIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                try {
                    startActivity(navigationIntent);
                } catch (ActivityNotFoundException e) {
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setCancelable(false)
                            .setTitle(CINResources.getStringResource(R.string.error_unknown_dialog_title))
                            .setMessage(CINResources.getStringResource(R.string.dialog_install_google_maps_message))
                            .setPositiveButton(CINResources.getStringResource(R.string.general_ok_title), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // open Google Play Store with Google Maps site
                                    String playStoreUri = "http://play.google.com/store/apps/details?id=com.google.android.apps.maps";
                                    Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUri));
                                    // Opens the store page as a plain web URL with ACTION_VIEW, so
                                    // whichever app handles that link is used.
                                    startActivity(playStoreIntent);
                                }
                            })
                            .setNegativeButton(CINResources.getStringResource(R.string.general_cancel_title), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // user cancels, so do nothing
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.show();

                }
            }
        });

        containerHomepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String websiteString = mSelectedCinema.getHomepage();
                Intent browserIntent = new Intent();

                Uri websiteUri = Uri.parse(websiteString);

                if (websiteUri.getScheme() != null && (websiteUri.getScheme().equals("http") || websiteUri.getScheme().equals("https"))) {
                    browserIntent.setAction(Intent.ACTION_VIEW);
                } else if (websiteString.contains("@")) {
                    // this is presumably an e-mail address, so add the "mailto" scheme to open a mail provider
                    browserIntent.setAction(Intent.ACTION_SENDTO);
                    websiteUri = Uri.parse("mailto:" + websiteString);
                } else {
                    // Neither a web link nor an e-mail address: the tap does nothing.
                    return;
                }

                browserIntent.setData(websiteUri);
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fills the views again so they reflect the current cinema after the fragment returns to
        // the foreground.
        initView();

        // only if it hasn't been instantiated yet!
        if (mMapController == null) {
            // The map fragment is a child declared in the inflated layout, so it exists only after
            // onCreateView has run.
            mMapController = new CINMapController(getActivity(), getMapFragment());
            // focus cinema on map
            mMapController.setupMapForCinema(mSelectedCinema);
        }
    }

    private SupportMapFragment getMapFragment() {
        // findFragmentById returns null when no fragment with this id is in the child manager.
        return (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.layout_contact_mapView);
    }

    @Override
    public boolean canBeOverlaid() {
        // This screen reports that it cannot be overlaid.
        return false;
    }

    @Override
    public boolean invalidateOptionsMenu() {
        return true;
    }

    @Override
    public boolean deflateOptionsMenu(MenuInflater inflater, Menu menu) {
        // The toolbar menu for this screen comes entirely from this resource.
        inflater.inflate(R.menu.no_buttons_options_menu, menu);
        return true;
    }

    @Override
    public String getTitle() {
        // The toolbar title is the cinema name, so setData must have run first.
        return mSelectedCinema.getName();
    }

    @Override
    public Integer getToolbarBackgroundColor() {
        return getResources().getColor(R.color.white);
    }

    @Override
    public Integer getToolbarIconColor() {
        return getResources().getColor(R.color.talraro_text_color_cyan);
    }

    @Nullable
    @Override
    public Integer getToolbarActionColor() {
        // Returning null is allowed here, as the annotation marks.
        return null;
    }

    @Override
    public boolean hideSoftKeyboardOnInit() {
        return true;
    }
}
