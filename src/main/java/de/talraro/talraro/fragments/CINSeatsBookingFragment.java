/*
 * Shows the seat plan of one screening, lets the user pick a block of adjacent seats, and reserves
 * them before handing off to ticket purchase. onCreateView starts the seat-plan request behind a
 * full-screen progress overlay; onSeatPlanReceived then draws one ImageView per seat into a
 * zoomable layout and builds a left/right neighbour map. Each seat view carries its
 * CINSeatDetails, and clicks change the details' booked and disabled flags, so that after the
 * first pick only neighbours of chosen seats stay selectable. The choose button sends the chosen
 * seats to the allocation API, and its success callback replaces this fragment with the ticket-buy
 * fragment.
 */
package de.talraro.talraro.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.talraro.talraro.CINAppMainActivity;
import de.talraro.talraro.CINApplication;
import de.talraro.talraro.CINErrorHandler;
import de.talraro.talraro.CINEventsTracker;
import de.talraro.talraro.CINProgressManager;
import de.talraro.talraro.CINSeatRatesListener;
import de.talraro.talraro.R;
import de.talraro.talraro.api.CINBookingApiClient;
import de.talraro.talraro.api.CINVolleyRequest;
import de.talraro.talraro.custom.ZoomView;
import de.talraro.talraro.model.CINAllocateSeats;
import de.talraro.talraro.model.CINCinema;
import de.talraro.talraro.model.CINSeatChoiseRequest;
import de.talraro.talraro.model.CINSeatDetails;
import de.talraro.talraro.model.CINSeatPlan;
import de.talraro.talraro.util.CINAndroidUtil;
import de.talraro.talraro.util.CINSeatsRateHelper;
import de.talraro.talraro.util.CurrencyUtil;
import de.talraro.talraro.util.SeatBookingUtil;
import de.talraro.talraro.util.ui.CINResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CINSeatsBookingFragment extends CINAbstractFragment implements CINBookingApiClient.AllocateSeatsAPIClientCallback,
                                                                            CINBookingApiClient.ErrorAPIClientCallback,
                                                                            CINBookingApiClient.SeatPlanAPIClientCallback {

    /**
     * Allocation value a seat must have to respond to clicks and to be drawn as free.
     */
    public static String ALLOCATION_FREE        = "FREE";
    /**
     * Seat type that adds a wheelchair icon on top of the seat background.
     */
    public static String BARRIER_FREE_SEAT_TYPE = "BARRIER_FREE";
    public static String NORMAL_SEAT_TYPE       = "NORMAL";
    public static String LOVE_SEAT_TYPE       = "LOVE";

    /**
     * Percentage the overlay advances to while the seat plan loads, over PROGRESS_DURATION
     * milliseconds; completeProgress finishes it when the response arrives.
     */
    private static int STOP_PROGRESS_VALUE = 90;
    private static int PROGRESS_DURATION   = 25000;

    @Bind(R.id.seatContainer)
    RelativeLayout mZoomableLayout;

    @Bind(R.id.seat_booking_fragment_zoom_view)
    ZoomView       zoomView;

    @Bind(R.id.seat_booking_fragment_booked_seats_count)
    TextView seatsCountView;

    @Bind(R.id.seat_booking_fragment_booked_seats_cost)
    TextView price;

    @Bind(R.id.seat_booking_fragment_progressbar)
    ProgressBar mProgressBar;

    @Bind(R.id.seat_booking_fragment_choose_seats_button)
    Button chooseSeatsButton;

    @Bind(R.id.seat_booking_fragment_lamp)
    ImageView lampImageView;

    @Bind(R.id.seat_booking_fragment_tarif_button)
    ImageView openTarifsButton;

    @Bind(R.id.seat_booking_footer_container)
    LinearLayout footerContainer;

    @Bind(R.id.completeProgress)
    RelativeLayout completeProgress;

    private float currentPrice;
    private String currentSeatsCount;

    /**
     * Every seat of the plan, filled by drawSeats and used only to compute neighbourSeatsMap.
     */
    private ArrayList<CINSeatDetails> seatsArray;
    /**
     * Views of the seats chosen by the user, in the order they were picked; its size is the ticket
     * count passed on after allocation.
     */
    private ArrayList<ImageView> seatSuccessArray;
    /**
     * Seat id to a map holding the ids under "LEFT_NEIGHBOUR" and "RIGHT_NEIGHBOUR"; a missing key
     * means the seat has no neighbour on that side.
     */
    private HashMap<String, HashMap<String, String>> neighbourSeatsMap;

    private int     displayWidth;
    private int     displayHeight;

    private String mScreeningId;
    private String movie ;

    private CINSeatPlan mSeatPlan;

    private String       screeningDate;
    private String       screeningTime;
    private Bitmap       bluredBitmap;
    private CINCinema    cinema;
    private CINSeatsRateHelper seatsRateHelper;
    private CINProgressManager progressManager;

    /**
     * Stores the arguments straight in fields instead of an arguments Bundle, so they live only as
     * long as this instance; onCreateView's setRetainInstance keeps that instance across
     * configuration changes.
     */
    public static CINSeatsBookingFragment newInstance(String screeningid, CINCinema cinema, String screeningDate, String screeningTime, String movie, Bitmap bluredBitmap) {
        CINSeatsBookingFragment fragment = new CINSeatsBookingFragment();
        fragment.mScreeningId       = screeningid;
        fragment.screeningDate      = screeningDate;
        fragment.screeningTime      = screeningTime;
        fragment.movie              = movie;
        fragment.bluredBitmap       = bluredBitmap;
        fragment.cinema             = cinema;
        return fragment ;
    }




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Retaining the instance keeps the fields set by newInstance and the loaded seat plan when
        // the activity is recreated.
        setRetainInstance(true);
        seatsArray = new ArrayList<>();

        //init all necessary views
        View rootView = inflater.inflate(R.layout.layout_seats_booking_fragment, null);
        ButterKnife.bind(this, rootView);

        // Seats must not react to taps until the plan is drawn; onSeatPlanReceived turns clickable
        // mode back on.
        zoomView.enableClickableMode(false);
        price.setText(CurrencyUtil.formatCurrency(0.0f));
        setOpenTarifsButtonEnabled(false);
        // Must exist before getSeatPlan, which shows progress through it.
        progressManager = new CINProgressManager(completeProgress, CINResources.getStringResource(R.string.custom_progress_get_seats_plan_title));

        //calculate display size
        getDisplaySize();

        //==========
        // API Call
        //==========
        getSeatPlan();

        // Empty selection at start; drawSeats replaces this list once the plan is drawn.
        seatSuccessArray = new ArrayList<>();
        chooseSeatsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no seat chosen the button does nothing, so no empty allocation request is
                // sent.
                if (seatSuccessArray.size() > 0) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    CINEventsTracker.getInstance().trackSeatsEventSeatChooseWithMovie(movie,
                                                                                      cinema.getName(),
                                                                                      screeningDate,
                                                                                      screeningTime);
                    allocateSeats();
                }
            }
        });

        openTarifsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The rates screen works on the shared seatsRateHelper; when the user confirms
                // there, the total is recomputed here with the new rates.
                CINSeatsRateFragment seatsRateFragment = CINSeatsRateFragment.newInstance(seatsRateHelper, new CINSeatRatesListener() {

                    @Override
                    public void completeSeatRatesButtonCLick() {
                        updateTotalPrice();
                    }
                });
                CINApplication.getFragmentManager().pushFragment(seatsRateFragment, R.anim.slide_up, R.anim.slide_up);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Posted so it runs after layout, when the footer and button have their final positions.
        footerContainer.post(new Runnable() {
            @Override
            public void run() {
                // the user may have left the screen before this runs
                if (getActivity() != null) {
                    drawRelativeTriangleBackground();
                }
            }
        });
    }

    private void setOpenTarifsButtonEnabled(boolean enabled) {
        openTarifsButton.setEnabled(enabled);
        // A disabled button is drawn at half opacity.
        openTarifsButton.setAlpha(enabled ? 1.0f : 0.5F);
    }

    private void getDisplaySize(){
        displayWidth = CINAndroidUtil.getDisplayWidth(getActivity());
        displayHeight  = CINAndroidUtil.getDisplayHeight(getActivity());
    }

    /**
     * The lamp image is a triangle as wide as the display, reaching down to the choose button: its
     * height is the footer's top plus the button's top inside the footer, less the action-bar
     * height, e.g. 1500 + 40 - 112 = 1428 pixels.
     */
    private void drawRelativeTriangleBackground() {

        lampImageView.setImageBitmap(SeatBookingUtil.getTriangleBmp(displayWidth,
                                                                footerContainer.getTop() + chooseSeatsButton.getTop() - getActivity().getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material)));
    }

    /**
     * Builds one request per chosen seat from the details stored on its view, with the price id
     * chosen for that view, and sends them with the booking transaction id from the seat plan;
     * mSeatPlan must be loaded.
     */
    private void allocateSeats(){

        List<CINSeatChoiseRequest> choiseArray = new ArrayList<>();
        for (ImageView iv : seatSuccessArray){

            CINSeatChoiseRequest choise = new CINSeatChoiseRequest();
            CINSeatDetails seatDetails = (CINSeatDetails) iv.getTag(R.id.object);
            choise.setCategoryId(seatDetails.getCategoryId());
            choise.setSeatId(seatDetails.getId());
            choise.setPriceId(SeatBookingUtil.getPriceId(iv));
            choiseArray.add(choise);
        }

        CINBookingApiClient.allocateSeats(choiseArray, mSeatPlan.getBookingTransactionId(), this, this);
    }

    //==============
    // API
    //==============

    private void getSeatPlan() {
        // While the plan loads, the toolbar is locked and the whole window ignores touches;
        // enableToolbar undoes both on success or error, and onStop clears the touch block.
        CINApplication.getFragmentManager().disableToolbarIcon();
        CINApplication.getFragmentManager().hideToolbarTitle();
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressManager.showProgress(STOP_PROGRESS_VALUE, PROGRESS_DURATION);

        CINBookingApiClient.getSeatPlan(mScreeningId, this, this);

    }

    //=======================
    // Call on-success method
    //=======================

    @Override
    public void onSeatPlanReceived(CINSeatPlan seatPlan) {
        // Kept for later: allocateSeats needs its transaction id, and the category map feeds price
        // and seat-count computation.
        mSeatPlan = seatPlan;
        progressManager.completeProgress(false, true, new CINProgressManager.ProgressCompleteListener() {
            @Override
            public void onProgressComplete() {
                if (getActivity() != null) {
                    enableToolbar();
                    zoomView.enableClickableMode(true);
                    // Cleared so that a second plan response cannot add the seats twice and
                    // corrupt the neighbour map.
                    seatsArray.clear();
                    drawSeats();
                    ((CINAppMainActivity) getActivity()).setToolbarIconColor(getToolbarIconColor(), getToolbarIconColor());
                }
            }
        });
    }

    @Override
    public void onAllocateSeatsCallbackReceived(CINAllocateSeats allocateSeatsModel) {
        // Hides the small spinner shown by the choose button, then this fragment is popped and the
        // ticket-buy fragment pushed with the allocation result and the number of chosen seats.
        mProgressBar.setVisibility(View.GONE);
        CINApplication.getFragmentManager().popFragment();
        CINTicketBuyFragment ticketBuyFragment = CINTicketBuyFragment.newInstance(cinema,
                                                                                  screeningDate,
                                                                                  screeningTime,
                                                                                  allocateSeatsModel,
                                                                                  seatSuccessArray.size(),
                                                                                  movie,
                                                                                  bluredBitmap);
        CINApplication.getFragmentManager().pushFragment(ticketBuyFragment);
    }

    @Override
    public void onErrorReceived(final int errorCode){

        // Finishes the overlay, then, if the fragment is still attached, shows the error dialog
        // for the code and leaves the seat screen.
        progressManager.completeProgress(false, false, new CINProgressManager.ProgressCompleteListener() {
            @Override
            public void onProgressComplete() {
                if (getActivity() != null) {
                    enableToolbar();
                    CINErrorHandler.getErrorDialog(getActivity(), errorCode).show();
                    CINApplication.getFragmentManager().popFragment();
                }
            }
        });
    }

    private void drawSeats() {

        // Posted because the seat positions are fractions of the container's measured width and
        // height, which are only known after layout.
        mZoomableLayout.post(new Runnable() {
            @Override
            public void run() {

                // Stays 0 until the first seat sets it; the map's iteration order decides which
                // seat that is.
                int constantWidth = 0;
                int constantHeight = mZoomableLayout.getHeight();
                int constantMarginLeft = (int) CINResources.dpToPx(3);

                // A fresh selection list, as the drawn views are new and none of them is chosen
                // yet.
                seatSuccessArray = new ArrayList<>();

                for (Map.Entry<String, CINSeatDetails> entry : mSeatPlan.getSeatDataContainer().getSeatMap().entrySet()) {

                    CINSeatDetails value = entry.getValue();

                    // get constant width from first seat
                    if (constantWidth == 0)
                        constantWidth = (int) (mZoomableLayout.getWidth() - value.getPosition().getWidth() * mZoomableLayout.getWidth());

                    //add seat to array
                    seatsArray.add(value);

                    ImageView iv = new ImageView(getActivity());
                    iv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            handleSeatClick((ImageView) v);
                        }
                    });
                    // The details are stored under R.id.object for click handling, while the plain
                    // tag holds the seat id so findViewWithTag can locate neighbour views.
                    iv.setTag(R.id.object, value);
                    iv.setTag(value.getId());
                    setSeatStatus(iv);

                    // With constantWidth 960, a seat at x 0.5 and width 0.04 sits 480 pixels from
                    // the left and is 38 pixels wide; its width is then reduced by the 3 dp gap,
                    // while its height stays 38.
                    int seatX       = (int) ((value.getPosition().getX()) * constantWidth);
                    int seatY       = (int) (value.getPosition().getY() * constantHeight);
                    int seatSize    = (int) (value.getPosition().getWidth() * constantWidth);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatSize - constantMarginLeft, seatSize);
                    params.leftMargin = seatX;
                    params.topMargin  = seatY;
                    mZoomableLayout.addView(iv, params);
                }

                // Computed after every seat is in seatsArray so each seat can find both
                // neighbours.
                neighbourSeatsMap = SeatBookingUtil.computeNeighbourSeatsMap(seatsArray);
            }
        });
    }

    /**
     * Picks one of three looks from the details: chosen by the user; free and selectable, coloured
     * by colour type; or anything else, including free seats disabled by the adjacency rule, drawn
     * as booked.
     */
    private void setSeatStatus(ImageView iv){

        CINSeatDetails seatDetails = (CINSeatDetails) iv.getTag(R.id.object);

        if (seatDetails.isBookedByUser()){

            iv.setBackground(CINResources.getDrawable(R.drawable.seat_background_success));
            iv.setImageResource(R.drawable.success);
        }
        else if (seatDetails.getAllocation().equals(ALLOCATION_FREE) && !seatDetails.isDisabledToSelect()){

            // Colour type "TYPE_1" gets the cyan background, every other value the pink one.
            iv.setBackground(seatDetails.getColorType().equals("TYPE_1") ? CINResources.getDrawable(R.drawable.seat_background_cyan) : CINResources.getDrawable(R.drawable.seat_background_pink));
            if (seatDetails.getType().equals(BARRIER_FREE_SEAT_TYPE)){
                iv.setImageResource(R.drawable.wheel_free);
            }
            else {
                iv.setImageDrawable(null);
            }
        }
        else{
            iv.setBackground(CINResources.getDrawable(R.drawable.seat_background_booked));
            if (seatDetails.getType().equals(BARRIER_FREE_SEAT_TYPE)){
                iv.setImageResource(R.drawable.wheel);
            }
            else {
                iv.setImageDrawable(null);
            }
        }
    }

    /**
     * Only free, selectable seats respond. The first pick disables every seat, then each pick
     * re-enables its own neighbours, so the chosen seats always form one row block; deselection
     * disables unchosen neighbours again and re-enables the whole plan once nothing is chosen.
     */
    private void handleSeatClick(ImageView currentSeatView){

        CINSeatDetails seatDetails = (CINSeatDetails) currentSeatView.getTag(R.id.object);

        if (!seatDetails.isDisabledToSelect() && seatDetails.getAllocation().equals(ALLOCATION_FREE)) {

            //select seat
            if (!seatDetails.isBookedByUser()) {

                // First pick: lock all seats and enable the rates button; the seats next to this
                // one are re-enabled below by changeNeighboursStatus.
                if (seatSuccessArray.size() == 0) {
                    redrawSeats(true);
                    setOpenTarifsButtonEnabled(true);
                }

                //add seat to selecteed array
                seatSuccessArray.add(currentSeatView);

                //compute seatRates
                if (seatsRateHelper == null) {

                    // The helper is created on the first pick with the live selection list and
                    // recomputed on later picks for the new count.
                    seatsRateHelper = new CINSeatsRateHelper(seatSuccessArray, mSeatPlan.getSeatDataContainer().getCategoryMap());
                }
                else {
                    seatsRateHelper.computeRatesForCurrentSeatsCount(seatSuccessArray.size());
                }

                //set seat as booked
                seatDetails.setIsBookedByUser(true);
                //setSeatsToEnable
                seatDetails.setIsDisabledToSelect(false);
                setSeatStatus(currentSeatView);
                changeNeighboursStatus(currentSeatView);

            }
            //deselect seat
            else {
                //a seat between two selected neighbours can't be deselected
                if (seatSuccessArray.size() > 2) {

                    if (isBeetwenSelectedNeighbours(currentSeatView))
                        return;
                }
                seatSuccessArray.remove(currentSeatView);

                //compute seatRates
                if (seatsRateHelper != null) {
                    seatsRateHelper.computeRatesForCurrentSeatsCount(seatSuccessArray.size());
                }

                //set seat as default
                seatDetails.setIsBookedByUser(false);
                setSeatStatus(currentSeatView);
                // Disables this seat's unchosen neighbours, while the seat itself keeps its
                // enabled flag and stays selectable as part of the block's edge.
                changeNeighboursStatus(currentSeatView);

                if (seatSuccessArray.size() == 0) {
                    // Nothing chosen: every seat becomes selectable again, the rates helper is
                    // dropped so the next pick starts fresh, and the zoom resets to its initial
                    // scale.
                    redrawSeats(false);
                    setOpenTarifsButtonEnabled(false);
                    seatsRateHelper = null;
                    zoomView.setFirstTap(true);
                    zoomView.smoothZoomTo(1.0f, 0f, 0f );
                }
                else {
                    changeNeighboursStatus(currentSeatView);
                }
            }

            // Recomputed after every accepted change, selection or deselection.
            updateTotalPrice();

            //update seat count
            currentSeatsCount = SeatBookingUtil.computeSeatsCount(seatSuccessArray, mSeatPlan.getSeatDataContainer().getCategoryMap().entrySet());
            seatsCountView.setText(currentSeatsCount);
        }
    }

    private void updateTotalPrice(){

        // Skipped before the plan arrives, since the category map comes from it; this guards calls
        // from the rates screen.
        if (mSeatPlan != null) {

            currentPrice = SeatBookingUtil.computePrice(seatSuccessArray, mSeatPlan.getSeatDataContainer().getCategoryMap(), seatsRateHelper);
            price.setText(CurrencyUtil.formatCurrency(currentPrice));
        }
    }

    /**
     * True only when both neighbours exist and are chosen by the user; a seat at a row end is
     * never between.
     */
    private boolean isBeetwenSelectedNeighbours(ImageView currentSeatView) {

        boolean                 isBeetwen           = false;
        ImageView               leftNeighbour       = getLeftNeighbour(currentSeatView);
        ImageView               rightNeighbour      = getRightNeighbour(currentSeatView);

        if (leftNeighbour != null && rightNeighbour != null){

            CINSeatDetails leftNeighbourSeatDetails  = (CINSeatDetails) leftNeighbour.getTag(R.id.object);
            CINSeatDetails rightNeighbourSeatDetails = (CINSeatDetails) rightNeighbour.getTag(R.id.object);

            if (leftNeighbourSeatDetails.isBookedByUser() && rightNeighbourSeatDetails.isBookedByUser()){

                isBeetwen = true;
            }
        }

        return isBeetwen;
    }

    /**
     * Expects neighbourSeatsMap to hold an entry for this seat's id; a missing left id gives null,
     * and so does a neighbour view that is not found.
     */
    private ImageView getLeftNeighbour(ImageView currentSeatView) {

        String id = (String) currentSeatView.getTag();
        String leftNeighbourId = neighbourSeatsMap.get(id).get("LEFT_NEIGHBOUR");
        return leftNeighbourId != null ? (ImageView) mZoomableLayout.findViewWithTag(leftNeighbourId) : null;
    }

    private ImageView getRightNeighbour(ImageView currentSeatView) {

        String id = (String) currentSeatView.getTag();
        String rightNeighbourId = neighbourSeatsMap.get(id).get("RIGHT_NEIGHBOUR");
        return rightNeighbourId != null ? (ImageView) mZoomableLayout.findViewWithTag(rightNeighbourId) : null;
    }


    /**
     * A chosen seat makes both neighbours selectable; an unchosen seat makes its neighbours
     * unselectable unless they are chosen themselves, and each neighbour is redrawn afterwards.
     */
    private void changeNeighboursStatus(ImageView currentSeatView){

        CINSeatDetails          currentSeatDetails  = (CINSeatDetails)currentSeatView.getTag(R.id.object);
        ImageView               leftNeighbour       = getLeftNeighbour(currentSeatView);
        ImageView               rightNeighbour      = getRightNeighbour(currentSeatView);

        if (leftNeighbour != null){
            CINSeatDetails seatDetails  = (CINSeatDetails) leftNeighbour.getTag(R.id.object);
            if (currentSeatDetails.isBookedByUser()){
                seatDetails.setIsDisabledToSelect(false);
            }
            else {
                if (!seatDetails.isBookedByUser()){
                    seatDetails.setIsDisabledToSelect(true);
                }
            }

            setSeatStatus(leftNeighbour);
        }

        if (rightNeighbour != null){
            CINSeatDetails seatDetails  = (CINSeatDetails) rightNeighbour.getTag(R.id.object);
            if (currentSeatDetails.isBookedByUser()){
                seatDetails.setIsDisabledToSelect(false);
            }
            else {
                if (!seatDetails.isBookedByUser()){
                    seatDetails.setIsDisabledToSelect(true);
                }
            }

            setSeatStatus(rightNeighbour);
        }

    }

    /**
     * Sets the same disabled flag on every child of the seat container and redraws it; each child
     * must be a seat ImageView carrying its details.
     */
    private void redrawSeats(boolean isBooked){

        for (int i = 0; i <= mZoomableLayout.getChildCount() - 1; i++) {

            ImageView seatView = (ImageView) mZoomableLayout.getChildAt(i);
            CINSeatDetails seatDetails = (CINSeatDetails) seatView.getTag(R.id.object);
            seatDetails.setIsDisabledToSelect(isBooked);
            setSeatStatus(seatView);
        }
    }

    //========================
    // Customize Actionbar
    //========================

    @Override
    public boolean canBeOverlaid()
    {
        return true;
    }

    @Override
    public boolean invalidateOptionsMenu()
    {
        return true;
    }

    @Override
    public boolean deflateOptionsMenu(MenuInflater menuInflater, Menu menu)
    {
        // Reuses the cinema-detail menu but hides its info item, so this screen shows no info
        // action.
        menuInflater.inflate(R.menu.cinema_detail_menu, menu);
        menu.findItem(R.id.action_info).setVisible(false);
        return true;
    }

    @Override
    public String getTitle()
    {
        return CINResources.getStringResource(R.string.layout_seat_plan_fragment_title);
    }

    @Override
    public Integer getToolbarBackgroundColor()
    {
        return CINResources.getColorResource(R.color.black);
    }

    @Override
    public Integer getToolbarIconColor()
    {
        return CINResources.getColorResource(R.color.white);
    }

    @Override
    public Integer getToolbarActionColor()
    {
        return CINResources.getColorResource(R.color.white);
    }

    @Override
    public boolean hideSoftKeyboardOnInit()
    {
        return true;
    }

    /**
     * Undoes what getSeatPlan locked: toolbar title, icon, and window touches; the touch flag is
     * only cleared while the fragment is attached.
     */
    private void enableToolbar(){

        CINApplication.getFragmentManager().showToolbarTitle();
        CINApplication.getFragmentManager().setToolbarIcon();

        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onStop(){

        super.onStop();
        mProgressBar.setVisibility(View.GONE);

        // Clears the touch block in case the screen is left while loading.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Pending requests are cancelled only when the loading overlay is hidden, which leaves a
        // seat-plan request running while its progress is shown.
        if (completeProgress.getVisibility() != View.VISIBLE)
            CINVolleyRequest.cancelRequests();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // A real menu item goes to the base class; a null item is handled here as leaving the seat
        // screen.
        if (item != null) {

            return super.onOptionsItemSelected(item);
        }
        else {

            // Leaving is ignored while the seat plan is still loading; the event is consumed
            // either way.
            if (completeProgress.getVisibility() != View.VISIBLE) {

                CINEventsTracker.getInstance().trackSeatsEventSeatCancelWithMovie(movie,
                                                                                  cinema.getName(),
                                                                                  screeningDate,
                                                                                  screeningTime);
                CINApplication.getFragmentManager().popFragment();
            }

            return true;
        }
    }
}
