/*
 * Hosts the cinema map screen. It builds a CINMapController for the embedded map and a
 * CINLocationService that reports status changes. Messages arrive over EventBus: search results
 * move the map, marker updates refresh the cinema count, ticket counts fill the tickets badge, and
 * location errors switch the screen into a blocked no-location mode. The fragment is registered on
 * the bus only between onStart and onStop, while the map controller is registered from initMap
 * until onDestroyView. The shared flag mIsNoLocationServiceModeEnabled and the field mFilter tie
 * these paths together. The flag hides the tickets badge and suppresses movie selection, and every
 * map call receives the current mFilter.
 */
package de.talraro.talraro.fragments;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import de.talraro.talraro.CINAppMainActivity;
import de.talraro.talraro.CINApplication;
import de.talraro.talraro.CINEventsTracker;
import de.talraro.talraro.CINMainActivityListener;
import de.talraro.talraro.CINTicketsManager;
import de.talraro.talraro.R;
import de.talraro.talraro.map.CINLocationService;
import de.talraro.talraro.map.CINMapController;
import de.talraro.talraro.model.CINMovie;
import de.talraro.talraro.model.CINScreening;
import de.talraro.talraro.model.CINScreeningGroup;
import de.talraro.talraro.util.EventBusMessages.CINAddressMessageEvent;
import de.talraro.talraro.util.EventBusMessages.CINDefaultMessageEvent;
import de.talraro.talraro.util.EventBusMessages.CINLocationMessageEvent;
import de.talraro.talraro.util.LoginUtil;
import de.talraro.talraro.util.ui.CINResources;
import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * Creates a new Map Fragment. Initializes and starts Location Service.
 */
public class CINMapFragment extends Fragment implements CINMovieBrowserFragment.CINMovieBrowserListener, CINMainActivityListener, View.OnClickListener
{
	/**
	 * These two values are what mFilter holds and what is passed to the map controller's setFilter
	 * and selection calls.
	 */
	public static int kFILTER_TICKETS_CINEMAS = 0;
	public static int kFILTER_ALL_CINEMAS = 1;
	@Bind(R.id.layout_selected_movie_cell) RelativeLayout mSelectedMovieCell;
	@Bind(R.id.layout_selected_movie_cell_thumbnail) ImageView mSelectedMovieCellThumbnail;
	@Bind(R.id.layout_selected_movie_cell_title) TextView mSelectedMovieCellTextViewTitle;
	@Bind(R.id.layout_selected_movie_cell_description) TextView mSelectedMovieCellTextViewDescription;
	@Bind(R.id.layout_selected_movie_cell_cinemas) TextView mSelectedMovieCellTextViewCinemas;
	@Bind(R.id.layout_selected_movie_cell_indicator) ImageButton mSelectedMovieCellCloseButton;
	@Bind(R.id.layout_selected_movie_cell_icon_3d) ImageView mSelectedMovieType3D;
	@Bind(R.id.layout_selected_movie_cell_icon_omu) ImageView mSelectedMovieTypeOmu;
	@Bind(R.id.layout_selected_movie_cell_icon_ov) ImageView mSelectedMovieTypeOv;
	@Bind(R.id.layout_mapview_blurry_background) ImageView mBlurryImageView;
	@Bind(R.id.layout_mapview_find_cinemas_button) TextView mTvFindCinemasButton;
	@Bind(R.id.layout_mapview_deactivated_location_service_container) RelativeLayout mDeactivatedContainer;
	@Bind(R.id.layout_mapview_fragment_tickets_cinemas_filter) LinearLayout mTicketsFilter;
	@Bind(R.id.layout_mapview_fragment_all_cinemas_filter) LinearLayout mAllCinemasFilter;
	@Bind(R.id.layout_map_filter) RelativeLayout mMapFilters;
	@Bind(R.id.layout_mapview_fragment_tickets_container) RelativeLayout activeTicketsContainer;
	@Bind(R.id.layout_mapview_fragment_tickets_count) TextView activeTicketsCount;
	private CINMapController mMapController;
	private CINLocationService mLocationService;
	private boolean mIsNoLocationServiceModeEnabled = false;
	/**
	 * Starts as kFILTER_TICKETS_CINEMAS and is changed only by the filter buttons.
	 */
	private Integer mFilter; // Current active Filter

	@Override
	public
	@Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The instance is kept across configuration changes, but initFilterButtons below still
		// resets mFilter to the tickets filter each time the view is created.
		setRetainInstance(true);
		View v = inflater.inflate(R.layout.layout_mapview_fragment, null);
		ButterKnife.bind(this, v);

		initFilterButtons();
		initToolbar();

		mSelectedMovieCellCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CINMapFragment.this.movieUnselected();
			}
		});

		mLocationService = new CINLocationService();
		// The status callback may not run on the UI thread, so it posts checkLocationService to
		// the main looper. The null check matters because onDestroyView sets mLocationService to
		// null: a runnable posted just before teardown then does nothing instead of touching
		// released views.
		mLocationService.registerLocationServiceStatusChangedListener(new CINLocationService.CINLocationServiceStatusChangedListener() {
			@Override
			public void locationServiceStatusChanged(boolean gpsEnabled, boolean networkEnabled) {
				Handler mainHandler = new Handler(Looper.getMainLooper());

				Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
						if(mLocationService != null ){
							checkLocationService();
						}
					}
				};
				mainHandler.post(myRunnable);
			}
		}, 5000);

		// Hands focus to the activity's search view and hides this button; searchFinished makes it
		// visible again.
		mTvFindCinemasButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CINAppMainActivity mainActivity = (CINAppMainActivity) getActivity();
				mainActivity.focusSearchView();
				mTvFindCinemasButton.setVisibility(View.INVISIBLE);
			}
		});

		return v;
	}

	/**
	 * Switches to the UI thread before touching views, so callers on any thread may use it. For
	 * example, a count of 3 outside no-location mode shows the badge with the text "3" and makes
	 * it clickable. A count of 0, or any count while no-location mode is on, hides the badge.
	 */
	private void updateActiveTicketsCount(final int ticketsCount) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ticketsCount != 0 && !mIsNoLocationServiceModeEnabled) {
					activeTicketsContainer.setVisibility(View.VISIBLE);
					activeTicketsCount.setText(String.valueOf(ticketsCount));
					activeTicketsContainer.setOnClickListener(CINMapFragment.this);
				} else {
					activeTicketsContainer.setVisibility(View.GONE );
				}
			}
		});
	}

	private void initToolbar() {
		// The map title is set only while the fragment is visible, so a fragment still being built
		// off-screen leaves the toolbar unchanged.
		if(this.isVisible()) {
			CINApplication.getFragmentManager().setMapTitle();
		}
	}

	private void initFilterButtons()
	{
		// Each listener highlights its own button and clears the other's background. It then
		// records the filter, and pushes it to the map only if the map is available. When the map
		// is not ready, mFilter still changes, so the next selection call made with mFilter uses
		// the new filter.
		mFilter = kFILTER_TICKETS_CINEMAS;
		mTicketsFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTicketsFilter.setBackgroundColor(getResources().getColor(R.color.black_transparent_background_soft));
				mAllCinemasFilter.setBackgroundColor(CINResources.getColorResource(R.color.transparent));
				mFilter = kFILTER_TICKETS_CINEMAS;
				if(mMapController.isMapAvailable())
				{
					mMapController.setFilter(mFilter);
					mMapController.refreshMarkers();
					CINEventsTracker.getInstance().trackHomeEventETickets();
				}
			}
		});
		mAllCinemasFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAllCinemasFilter.setBackgroundColor(getResources().getColor(R.color.black_transparent_background_soft));
				mTicketsFilter.setBackgroundColor(CINResources.getColorResource(R.color.transparent));
				mFilter = kFILTER_ALL_CINEMAS;
				if(mMapController.isMapAvailable())
				{
					mMapController.setFilter(mFilter);
					mMapController.refreshMarkers();
				}
			}
		});

	}


	/****************************************
	* CINEvent Handling                     *
	****************************************/

	public void onEvent(CINAddressMessageEvent message){
		// Only a search-item selection moves the map. The chosen address's coordinates become the
		// selected location. Because a concrete location now exists, no-location mode is switched
		// off.
		if(message.getMessage() == "kINTENT_SEARCHITEM_SELECTED") {
			Address address = message.getAddress();
			mMapController.setSelectedLocation(new LatLng(address.getLatitude(), address.getLongitude()), mFilter);
			setNoLocationServiceMode(false);
		}
	}

	public void onEvent(CINDefaultMessageEvent message){
		if(message.getMessage() == "kINTENT_MARKERS_UPDATED")
		{
			if(message.getObject() != null)
			{
				@SuppressWarnings("unchecked")
				Map<String, CINScreeningGroup> screenings = (Map<String, CINScreeningGroup>) message.getObject();
				// The number of cinemas is the number of keys in the screenings map, and it picks
				// the wording. A count of 1 uses the singular string. Any other count, including 0
				// and 4, uses the plural, giving for example "4 " followed by the plural text.
				if(screenings.keySet().size() == 1){
					mSelectedMovieCellTextViewCinemas.setText(screenings.keySet().size() + " " + CINResources.getStringResource(R.string.fragment_map_cinema));
				}else{
					mSelectedMovieCellTextViewCinemas.setText(screenings.keySet().size() + " " + CINResources.getStringResource(R.string.fragment_map_cinemas));
				}
			}
		} else if (message.getMessage() == "kTICKETS_RECEIVED_EVENT_MESSAGE")
		{
			// The message object is taken as the ticket count and passed on to the badge update.
			updateActiveTicketsCount((Integer) message.getObject());
		}
	}

	public void onEvent(CINLocationMessageEvent message){
		if( message.getCommand() == "CMD_LOCATION_SERVICES_ERROR"){
			setNoLocationServiceMode(true);
		}
	}

	/****************************************
	* Lifecycle Events                      *
	****************************************/

	@Override
	public void onStart()
	{
		super.onStart();
		// Registration here is paired with unregistration in onStop, so the event handlers above
		// run only while the fragment is started.
		EventBus.getDefault().register(this);

	}

	@Override
	public void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView()
	{
		// The map controller is unregistered and dropped before the views go away. onResume's
		// initMap sees the null and builds a new controller for the next view.
		EventBus.getDefault().unregister(mMapController);
		mMapController = null;

		super.onDestroyView();
		// The location service is invalidated and then nulled. The posted status runnable checks
		// for that null.
		mLocationService.invalidate();
		mLocationService = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// initMap runs first so that a map state may already exist when checkLocationService reads
		// it.
		initMap();
		checkLocationService();
		if(LoginUtil.isUserLoggedIn())
			CINTicketsManager.getInstance().getActiveTicketsCount();
	}

	private void initMap()
	{
		if(mMapController == null)
		{
			mMapController = new CINMapController(getActivity(), getMapFragment());
			mMapController.setupMap();

			EventBus.getDefault().register(mMapController);
		}
	}

	private void checkLocationService()
	{
		// No-location mode is entered only when both conditions hold: no current location is
		// stored and the location service is off. A known location with the service off keeps the
		// normal map. Without a map state, nothing changes.
		if(CINMapController.getCurrentMapState() != null){
			setNoLocationServiceMode(CINMapController.getCurrentMapState().currentLocation == null && !mLocationService.isLocationServiceEnabled());
		}
	}

	// Sets the MapFragment (Screen) to Location Service open or closed (No location service) mode
	private void setNoLocationServiceMode(boolean isEnabled)
	{
		// The filters are enabled or disabled on every call. The overlay, background and badge
		// change only when the mode flips. Calling with true twice therefore re-disables the
		// filters but loads the blurred image only once.
		mTicketsFilter.setEnabled(!isEnabled);
		mAllCinemasFilter.setEnabled(!isEnabled);

		if(mIsNoLocationServiceModeEnabled != isEnabled)
		{
			mIsNoLocationServiceModeEnabled = isEnabled;

			if(isEnabled)
			{
				mDeactivatedContainer.setVisibility(View.VISIBLE);
				// A touch listener to prevent user from interacting with the MapFilters
				mDeactivatedContainer.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true consumes every touch on the overlay, so nothing beneath
						// it reacts.
						return true;
					}
				});

				Glide.with(this).load(R.drawable.map_blurred_bg).into(mBlurryImageView);

				// hide the your e-tickets button, if user has no location service
				activeTicketsContainer.setVisibility(View.GONE);
			}
			else
			{
				mDeactivatedContainer.setVisibility(View.GONE);
				mDeactivatedContainer.setOnTouchListener(null);

				// Leaving no-location mode shows the badge at once, then requests a fresh count,
				// which arrives later as a tickets event and may hide it again.
				activeTicketsContainer.setVisibility(View.VISIBLE);
				CINTicketsManager.getInstance().getActiveTicketsCount();
			}
		}
	}

	private SupportMapFragment getMapFragment()
	{
		return (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.layout_mapView);
	}

	/****************************************
	* Listener Methods
	****************************************/

	@Override
	public void movieSelected(CINMovie selectedMovie, List<CINScreening> screenings)
	{
		// The filter bar is hidden even in no-location mode, but the movie cell and the map
		// selection are set up only when location mode is active.
		mMapFilters.setVisibility(View.INVISIBLE);
		if(!mIsNoLocationServiceModeEnabled)
		{
			mMapController.setSelectedMovie(selectedMovie, mFilter);
			mSelectedMovieCell.setVisibility(View.VISIBLE);
			Glide.with(this).load(selectedMovie.getMovieBulk().getImageURLLarge()).into(mSelectedMovieCellThumbnail);
			mSelectedMovieCellTextViewTitle.setText(selectedMovie.getName());
			mSelectedMovieCellTextViewDescription.setText(selectedMovie.getMovieBulk().getGenresAndActorsStringWithMaxActors(2));
			if(selectedMovie.isType3d()){
				mSelectedMovieType3D.setVisibility(View.VISIBLE);
			} else {
				mSelectedMovieType3D.setVisibility(View.GONE);
			}

			if(selectedMovie.isTypeOmU()) {
				mSelectedMovieTypeOmu.setVisibility(View.VISIBLE);
			} else {
				mSelectedMovieTypeOmu.setVisibility(View.GONE);
			}

			if(selectedMovie.isTypeOF()) {
				mSelectedMovieTypeOv.setVisibility(View.VISIBLE);
			} else {
				mSelectedMovieTypeOv.setVisibility(View.GONE);
			}
		}
	}

	private void movieUnselected()
	{
		mMapFilters.setVisibility(View.VISIBLE);
		mSelectedMovieCell.setVisibility(View.GONE);
		// Passing null with the current filter clears the movie selection on the map.
		mMapController.setSelectedMovie(null, mFilter);
	}


	@Override
	public void searchQueryPerformed(String searchQueryString)
	{
	}

	@Override
	public void searchFinished()
	{
		mTvFindCinemasButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void mainViewPagerChanged(int targetPage)
	{

	}

	@Override
	public void onClick(View v)
	{
		// Only the tickets container is handled: it opens the user's tickets screen. This fragment
		// becomes its listener in updateActiveTicketsCount.
		switch (v.getId())
		{
			case R.id.layout_mapview_fragment_tickets_container:
				CINApplication.getFragmentManager().pushFragment(CINUserTicketsFragment.newInstance());
				break;
		}
	}
}
