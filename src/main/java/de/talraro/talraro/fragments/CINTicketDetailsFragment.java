/*
 * Shows one booked cinema ticket (poster, age icon, cinema, date, time, row, hall, seats and
 * retrieve code) and links taps to cinema contact, full-size poster and QR code screens.
 * newInstance puts the ticket both in a field and, as JSON, in the arguments. onCreateView reads
 * it back from that JSON when the field is empty, binds the views and calls initView. initView
 * fills the layout and hands the seat list and type icons to helpers. The remaining overrides give
 * fixed toolbar settings, with the title taken from the ticket's movie.
 */
package de.talraro.talraro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.CINImageViewActivity;
import de.talraro.talraro.R;
import de.talraro.talraro.api.CINVolleyRequest;
import de.talraro.talraro.custom.LineBreakerLinearLayout;
import de.talraro.talraro.model.CINSeat;
import de.talraro.talraro.model.CINUserTicket;
import de.talraro.talraro.util.CINDateUtil;
import de.talraro.talraro.util.SortUtil;
import de.talraro.talraro.util.TicketUtil;
import de.talraro.talraro.util.ui.CINResources;

public class CINTicketDetailsFragment extends CINAbstractFragment {
    /**
     * Set directly by newInstance; it is null in a fragment the system recreated, and onCreateView
     * then restores it from the "kTICKET" argument.
     */
    private CINUserTicket userTicket;

    public static CINTicketDetailsFragment newInstance(CINUserTicket userTicket) {
        CINTicketDetailsFragment fragment = new CINTicketDetailsFragment();
        fragment.userTicket = userTicket;
        // kept in the arguments as well, for the fragment the system makes again after the process ended
        Bundle arguments = new Bundle();
        // Serialized with the shared gson instance under "kTICKET", the same key onCreateView
        // parses, so both sides must keep that key in step.
        arguments.putString("kTICKET", CINVolleyRequest.gson.toJson(userTicket));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Bind(R.id.layout_ticket_details_big_poster_image_view)
    ImageView mIvMoviePoster;
    @Bind(R.id.layout_ticket_details_info_icon_age)
    ImageView mIvAgeIcon;
    @Bind(R.id.layout_ticket_details_info_icon_type_3d)
    ImageView mIvType3dIcon;
    @Bind(R.id.layout_ticket_details_info_icon_type_omu)
    ImageView mIvTypeOMUIcon;
    @Bind(R.id.layout_ticket_details_info_icon_type_ov)
    ImageView mIvTypeOVIcon;
    @Bind(R.id.layout_ticket_details_cinema_name)
    TextView mTvCinemaName;
    @Bind(R.id.layout_ticket_details_icon_ticket_info)
    ImageButton mButtonTicketInfo;
    @Bind(R.id.layout_ticket_details_booking_number)
    TextView bookingNumber;
    @Bind(R.id.layout_ticket_details_date)
    TextView date;
    @Bind(R.id.layout_ticket_details_time)
    TextView time;
    @Bind(R.id.layout_ticket_details_row)
    TextView row;
    @Bind(R.id.layout_ticket_details_cinema_hall)
    TextView cinemaHall;
    @Bind(R.id.layout_ticket_details_seat_container)
    LineBreakerLinearLayout seatsContainer;
    @Bind(R.id.layout_tickets_bottom_inforow_tickets)
    RelativeLayout expressCheckIn;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance keeps its field across configuration changes, so the JSON is parsed
        // only when the field is actually null.
        setRetainInstance(true);
        if (userTicket == null) {
            userTicket = CINVolleyRequest.gson.fromJson(getArguments().getString("kTICKET"), CINUserTicket.class);
        }
        View v = inflater.inflate(R.layout.layout_user_ticket_detail, null);
        // Binding must come before initView, because initView reads every @Bind field, and they
        // stay null until this call.
        ButterKnife.bind(this, v);
        initView();
        return v;
    }

    //<editor-fold desc=" --- Helper >" >

    private void initView() {
        //Display ticket (bitmap)
        final String posterURL =userTicket.getMovieBulkObject().getImageURLUltra();
        // posterURL is final so that the poster click listener below can reuse the same URL for
        // the full-size view.
        TicketUtil.drawTicket(getActivity(), posterURL, mIvMoviePoster, R.drawable.ticket_mask_big);
        //Age Icon
        mIvAgeIcon.setImageDrawable(userTicket.getMovieBulkObject().getFSKDrawable());
        //Cinema name
        mTvCinemaName.setText(userTicket.getCinemaObject().getName());
        //Movie Type
        initMovieTypeIcons();
        //Date
        date.setText(CINDateUtil.getTicketDateReduced(userTicket.getStartTime()));
        //Time
        time.setText(CINDateUtil.getTicketTime(userTicket.getStartTime()));
        //Row
        row.setText(userTicket.getSeats().get(0).getRow());
        //Cinema Hall
        cinemaHall.setText(userTicket.getHall());
        //Seat
        initSeatsContainer();
        //BookingNumber
        bookingNumber.setText(userTicket.getRetrieveCode());

        // --- Handle clicks ---

        //Show cinema info
        mButtonTicketInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the cinema contact screen for this ticket's cinema on the app-wide
                // fragment stack.
                final CINCinemaContactFragment newFrag = new CINCinemaContactFragment();
                newFrag.setData(userTicket.getCinemaObject());
                CINApplication.getFragmentManager().pushFragment(newFrag);
            }
        });

        //Show big movie poster
        mIvMoviePoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent imageActivity = new Intent(CINApplication.getContext(), CINImageViewActivity.class);
                // The image activity gets the same ultra-size poster URL that was drawn into the
                // ticket.
                imageActivity.putExtra("kINTENT_IMAGEURL", posterURL);
                startActivity(imageActivity);
            }
        });

        //Show QR-Code
        expressCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR code screen gets the ticket's QR code file together with its tariff
                // summary.
                CINApplication.getFragmentManager().pushFragment(CINQRCodeFragment.newInstance(userTicket.getQrCodeFile(), userTicket.getTarifSummary()));
            }
        });
    }

    private void initSeatsContainer() {

        // Sorting comes first so that, in the trimmed case, the first and last entries bound the
        // shown range and, otherwise, the seats appear in order.
        SortUtil.sortTicketSeats(userTicket.getSeats());

        //If more than 5 seats selected, generate a trimmed View
        if (userTicket.getSeats().size() > 5) {
            TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.layout_ticket_seat, null);
            int seatsCount = userTicket.getSeats().size();
            // For example, six sorted seats 7 to 12 give a single view reading "7 - 12" instead of
            // six views.
            textView.setText(userTicket.getSeats().get(0).getSeatOfRow() + " - " + userTicket.getSeats().get(seatsCount - 1).getSeatOfRow());
            seatsContainer.addView(textView);
        } else {
            // With five seats or fewer, each seat gets its own inflated view, added in sorted
            // order; an empty list adds nothing.
            for (CINSeat seat : userTicket.getSeats()) {
                TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.layout_ticket_seat, null);
                textView.setText(seat.getSeatOfRow());
                seatsContainer.addView(textView);
            }
        }
    }

    private void initMovieTypeIcons() {
        // True only when the ticket has none of the three types.
        final boolean allTypesInvisible = !userTicket.isType3d() && !userTicket.isTypeOmU() && !userTicket.isTypeOV();
        // With no type set, all three icons become INVISIBLE and keep their space; otherwise the
        // unset ones become GONE so the set ones close up. For example, a 3D-only ticket hides the
        // OmU and OV icons with GONE and leaves the 3D icon as the layout defines it.
        final int invisibility_type = allTypesInvisible ? View.INVISIBLE : View.GONE;
        if (!userTicket.isType3d()) mIvType3dIcon.setVisibility(invisibility_type);
        if (!userTicket.isTypeOmU()) mIvTypeOMUIcon.setVisibility(invisibility_type);
        if (!userTicket.isTypeOV()) mIvTypeOVIcon.setVisibility(invisibility_type);
    }

    // --- OVERRIDDEN | Toolbar-Basics >

    @Override
    public boolean canBeOverlaid() {
        return true;
    }

    @Override
    public boolean invalidateOptionsMenu() {
        return true;
    }

    @Override
    public boolean deflateOptionsMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.cinema_detail_menu, menu);
        // Reuses the cinema detail menu but hides its info action, since this screen offers cinema
        // info through its own ticket-info button.
        menu.findItem(R.id.action_info).setVisible(false);
        return true;
    }

    @Override
    public String getTitle() {
        // The toolbar title is the ticket's movie, so it relies on userTicket having been set or
        // restored.
        return userTicket.getMovie();
    }

    @Override
    public Integer getToolbarBackgroundColor() {
        // Unlike the other colour getters, this one goes through the fragment's own resources,
        // which requires the fragment to be attached.
        return getResources().getColor(R.color.white);
    }

    @Override
    public Integer getToolbarIconColor() {
        return CINResources.getColorResource(R.color.black);
    }

    @Override
    public Integer getToolbarActionColor() {
        return CINResources.getColorResource(R.color.talraro_text_color_cyan);
    }

    @Override
    public boolean hideSoftKeyboardOnInit() {
        return true;
    }

    //</editor-fold>

}
