/*
 * Lets the user drill down from federal states to cities to districts, then lists cinemas and
 * opens a screenings page for the cinema tapped. One ListView serves every level: locations and
 * cinemas each have their own adapter and click listener, and the repopulate methods swap them in.
 * mCurrentStateMode records which level the shown locations belong to, so a tap decides the next
 * API request, and each chosen location becomes a removable chip in mCategoryContainer. Each API
 * fetch first empties both lists and shows the progress bar; its callback fills one list and hides
 * the bar.
 */
package de.talraro.talraro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.CINEventsTracker;
import de.talraro.talraro.CINFragmentManager;
import de.talraro.talraro.CINMainActivityListener;
import de.talraro.talraro.R;
import de.talraro.talraro.api.CINCinemaAPIClient;
import de.talraro.talraro.api.CINLocationAPIClient;
import de.talraro.talraro.model.CINCinema;

import java.util.ArrayList;
import java.util.List;

public class CINCinemaBrowserFragment extends Fragment implements CINMainActivityListener {

		/**
		 * Filled by ButterKnife.bind in onCreateView, so these are null before the view exists.
		 */
		@Bind(R.id.layout_cinemabrowser_listview) ListView mListView;
		@Bind(R.id.layout_cinemabrowser_divider) View mDivider;
		@Bind(R.id.layout_cinemabrowser_statecontainer) LinearLayout mCategoryContainer;
		@Bind(R.id.layout_cinemabrowser_progressbar) ProgressBar mProgressBar;

		/**
		 * Holds whichever level of locations is shown (states, cities or districts); the location
		 * adapter wraps this same list object, so clearing or filling it here changes the rows
		 * after notifyDataSetChanged.
		 */
		private List<String> mStatesList;
		private LocationListViewArrayAdapter mLocationListViewAdapter;

		/**
		 * Same list object the cinema adapter wraps, so click positions index it directly.
		 */
		private List<CINCinema> mCinemaList;
		private CinemaListViewArrayAdapter mCinemaListViewAdapter;

		/**
		 * Set when a state or city is tapped and cleared by resetCategoryContainer; city stays
		 * null when a state's single city was skipped, and later lookups then fall back to the
		 * state.
		 */
		private String mSelectedFederalState = null;
		private String mSelectedCity = null;

		/**
		 * Ordinals 0, 1 and 2 double as view ids for the chips, so reordering the constants
		 * changes which chip removeCellFromSelectedCategoriesForStateMode finds.
		 */
		private enum StateMode { FederalStateMode, CityMode, DistrictMode };
		private StateMode mCurrentStateMode;

		/**
		 * private array adapter for locations
		 */
		private class LocationListViewArrayAdapter extends ArrayAdapter<String>
		{

				private Context mContext;
				private List<String> mLocations;

				public LocationListViewArrayAdapter(Context context, int cellResourceId, List<String> locations)
				{
						super(context,cellResourceId, locations);
						this.mContext = context;
						this.mLocations = locations;
				}

				public class ViewHolder
				{
						public TextView mTvLocationName;
				}

				@Override
				public View getView(int position, View cellView, ViewGroup parent)
				{
						LayoutInflater layoutInflater = CINCinemaBrowserFragment.this.getActivity().getLayoutInflater();
						View componentCellView = cellView;
						ViewHolder viewHolder = null;

						// A recycled cell already carries its ViewHolder in its tag, so only new
						// cells are inflated and searched for the label.
						if (componentCellView == null)
						{
								componentCellView = layoutInflater.inflate(R.layout.layout_cinema_browser_cell, null);
								viewHolder = new ViewHolder();
								viewHolder.mTvLocationName = (TextView) componentCellView.findViewById(R.id.layout_cinemabrowser_textview);

								componentCellView.setTag(viewHolder);
						}
						else
						{
								viewHolder = (ViewHolder) componentCellView.getTag();
						}

						viewHolder.mTvLocationName.setText(mLocations.get(position));

						return componentCellView;
				}
		}

		/**
		 * private array adapter for cinemas
		 */
		private class CinemaListViewArrayAdapter extends ArrayAdapter<CINCinema>
		{

				private Context mContext;
				private List<CINCinema> mCinemas;

				public CinemaListViewArrayAdapter(Context context, int cellResourceId, List<CINCinema> cinemas)
				{
						super(context,cellResourceId, cinemas);
						this.mContext = context;
						this.mCinemas = cinemas;
				}

				public class ViewHolder
				{
						public TextView tvCinemaTitle;
						public TextView tvLocation;
				}

				@Override
				public View getView(int position, View cellView, ViewGroup parent)
				{
						LayoutInflater layoutInflater = CINCinemaBrowserFragment.this.getActivity().getLayoutInflater();
						View componentCellView = cellView;
						ViewHolder viewHolder = null;

						if (componentCellView == null)
						{
								componentCellView = layoutInflater.inflate(R.layout.layout_cinema_browser_cinema_cell, null);
								viewHolder = new ViewHolder();
								viewHolder.tvCinemaTitle = (TextView) componentCellView.findViewById(R.id.layout_cinemabrowser_cinemacell_name_label);
								viewHolder.tvLocation = (TextView) componentCellView.findViewById(R.id.layout_cinemabrowser_cinemacell_location_label);
								componentCellView.setTag(viewHolder);
						}
						else
						{
								viewHolder = (ViewHolder) componentCellView.getTag();
						}

						// The adapter reads its own list reference, which is mCinemaList, so rows
						// follow that list's order.
						CINCinema cinemaModel = mCinemas.get(position);

						viewHolder.tvLocation.setText(cinemaModel.getCity());
						viewHolder.tvCinemaTitle.setText(cinemaModel.getName());

						return componentCellView;
				}
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// do not recreate
			this.setRetainInstance(true);

			// Binding must come before initListView, which calls setAdapter on mListView.
			View view = inflater.inflate(R.layout.layout_cinema_browser_fragment, null);
			ButterKnife.bind(this, view);

			// set listview content and listener
			this.initListView();

			return view;
		}

		private void initListView()
		{
			// initialize location list
			this.mStatesList = new ArrayList<>();
			// The cinema adapter is created here but not attached; repopulateListWithCinemas swaps
			// it in once cinemas arrive.
			this.mLocationListViewAdapter = new LocationListViewArrayAdapter(CINApplication.getContext(), R.layout.layout_cinema_browser_cell, mStatesList);
			this.mListView.setAdapter(this.mLocationListViewAdapter);

			// initialize cinemas array
			this.mCinemaList = new ArrayList<>();
			this.mCinemaListViewAdapter = new CinemaListViewArrayAdapter(CINApplication.getContext(), R.layout.layout_cinema_browser_cinema_cell, mCinemaList);

			// The listener field is assigned when the fragment is constructed, so it is already
			// non-null here.
			this.mListView.setOnItemClickListener(mItemClickedListenerLocation);
		}

		@Override
		public void onResume()
		{
				super.onResume();
				// On each resume the chips and selections are cleared and the state list reloaded,
				// so a return from the screenings page starts again at federal states.
				this.resetCategoryContainer();
				this.getAllFederalStatesFromAPI();
		}

		private AdapterView.OnItemClickListener mItemClickedListenerLocation = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The chip is created with the mode before the fetch below changes it, so
						// its id marks the level the tap came from.
						String selectedLocation = mStatesList.get(position);

						// create button in category container
						createCategoryButtonWithLocation(selectedLocation, mCurrentStateMode);

						// Each fetch is asynchronous, so storing the selection after starting it
						// is still in place before the callback runs.
						if (mCurrentStateMode == StateMode.FederalStateMode) { // look for cities
								CINCinemaBrowserFragment.this.getAllCitiesByFederalStateFromAPI(selectedLocation);
								mSelectedFederalState = selectedLocation;
						} else if (mCurrentStateMode == StateMode.CityMode) { // look for districts (if required)
								CINCinemaBrowserFragment.this.getAllDistrictsByCityFromAPI(selectedLocation);
								mSelectedCity = selectedLocation;
						} else if (mCurrentStateMode == StateMode.DistrictMode){ // get all cinemas
								CINCinemaBrowserFragment.this.getAllCinemasByDistrictFromAPI(selectedLocation);
						}
				}
		};

		private AdapterView.OnItemClickListener mItemClickedListenerCinema = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// determine selected cinema
						CINCinema cinema = mCinemaList.get(position);

						// open cinema detail page as fragment
						CINFragmentManager fragmentManager = CINApplication.getFragmentManager();
						CINCinemaScreeningsFragment cinemaScreeningsFragment = new CINCinemaScreeningsFragment();
						cinemaScreeningsFragment.setCinema(cinema);

						fragmentManager.pushFragment(cinemaScreeningsFragment);

						// also track selection
						CINEventsTracker.getInstance().trackCinemaEventChooseWithName(cinema.getName(), cinema.getCity(), cinema.iseTicket());
				}
		};

		/**
		 * Adds a chip for a chosen location; in city or district mode a location equal to the
		 * selected federal state gets no chip, which covers a state queried as its own city. The
		 * state already has a chip, so a second one would duplicate it.
		 */
		private void createCategoryButtonWithLocation(final String location, final StateMode stateMode)
		{
			// this only adds a new one if it wasn't added before
			if ((stateMode == StateMode.DistrictMode || stateMode == StateMode.CityMode) && mSelectedFederalState.compareTo(location) == 0)
				return;

			LayoutInflater layoutInflater = getActivity().getLayoutInflater();
			final RelativeLayout rootLayout = (RelativeLayout)layoutInflater.inflate(R.layout.layout_cinema_browser_category_cell, null);
			TextView tvTitle = (TextView)rootLayout.findViewById(R.id.layout_cinemabrowser_category_cell_title);
			ImageButton button = (ImageButton)rootLayout.findViewById(R.id.layout_cinemabrowser_category_cell_closebutton);
			// The divider under the chips shows from the first chip on and is hidden again by
			// resetCategoryContainer.
			this.mDivider.setVisibility(View.VISIBLE);

			// set the state mode as id to give it a unique id to easily remove them later
			rootLayout.setId(stateMode.ordinal());

			// Each close button captures its own mode, and the tapped chip is removed first; the
			// lower-level chips are then found by their ordinal ids.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// this is triggered when the remove button is hit on this category cell (action depends on category mode)
					mCategoryContainer.removeView(rootLayout);

					// if cell is federal state, remove everything from the container. from here it starts over fresh
					if (stateMode == StateMode.FederalStateMode) {
						// Removing the state chip restarts the whole drill-down.
						resetCategoryContainer();
						getAllFederalStatesFromAPI();
					} else if (stateMode == StateMode.CityMode) {
						// Removing a city also drops the district chip beneath it before cities
						// for the kept state are reloaded.
						removeCellFromSelectedCategoriesForStateMode(StateMode.CityMode);
						removeCellFromSelectedCategoriesForStateMode(StateMode.DistrictMode);
						getAllCitiesByFederalStateFromAPI(mSelectedFederalState);
						mSelectedCity = null;
					} else if (stateMode == StateMode.DistrictMode) {
						removeCellFromSelectedCategoriesForStateMode(StateMode.DistrictMode);
						// When a state's single city was skipped, mSelectedCity is null and
						// districts are fetched again under the state name.
						getAllDistrictsByCityFromAPI((mSelectedCity == null ? mSelectedFederalState : mSelectedCity));
					}
				}
			});
			tvTitle.setText(location);

			// add to container
			this.mCategoryContainer.addView(rootLayout);
		}

		private void resetCategoryContainer()
		{
			// Does nothing before the view is bound, and then the selections are not cleared
			// either.
			if (this.mCategoryContainer != null)
			{
				this.mCategoryContainer.removeAllViews();
				this.mDivider.setVisibility(View.GONE);
				mSelectedCity = null;
				mSelectedFederalState = null;
			}
		}

		private void removeCellFromSelectedCategoriesForStateMode(StateMode stateMode)
		{
			// findViewById searches the container's children for the ordinal id, so it finds the
			// first chip created with that mode.
			RelativeLayout foundLayout = (RelativeLayout)this.mCategoryContainer.findViewById(stateMode.ordinal());
			if (foundLayout != null)
				this.mCategoryContainer.removeView(foundLayout);
		}

		private void showActivtiyIndicator()
		{
			// Both lists are emptied, so the ListView shows no rows while a request is in flight,
			// whichever adapter is attached.
			this.mProgressBar.setVisibility(View.VISIBLE);
			this.mStatesList.clear();
			this.mLocationListViewAdapter.notifyDataSetChanged();
			this.mCinemaList.clear();
			this.mCinemaListViewAdapter.notifyDataSetChanged();
		}

		private void hideActivityIndicator()
		{
			this.mProgressBar.setVisibility(View.GONE);
		}

		/**
		 * retrieves all federal states from API and repopulates list
		 */
		private void getAllFederalStatesFromAPI() {
				this.showActivtiyIndicator();
				// The mode is switched before the reply arrives, so a tap on an older row during
				// loading is read as the new level.
				this.mCurrentStateMode = StateMode.FederalStateMode;

				CINLocationAPIClient.getAllStates(new CINLocationAPIClient.CINLocationAPICallback() {
						@Override
						public void onLocationListReceived(List<String> locations) {
								repopulateListWithLocations(locations);
						}
				});
		}

		/**
		 * retrieves all cities and repopulates
		 */
		private void getAllCitiesByFederalStateFromAPI(final String federalState) {
				this.showActivtiyIndicator();
				this.mCurrentStateMode = StateMode.CityMode;

				// A state with exactly one city skips the city list: its districts are fetched
				// with the state name as the city, and the mode becomes DistrictMode.
				CINLocationAPIClient.getAllCitiesByFederalState(federalState, new CINLocationAPIClient.CINLocationAPICallback() {
						@Override
						public void onLocationListReceived(List<String> locations) {
								// if only a single city is returned use another webservice
								if (locations.size() == 1)
									CINCinemaBrowserFragment.this.getAllDistrictsByCityFromAPI(federalState);
								else
										repopulateListWithLocations(locations);
						}
				});
		}

		/**
		 * retrieves all districts and repopulates
		 */
		private void getAllDistrictsByCityFromAPI(String city) {
				this.showActivtiyIndicator();
				this.mCurrentStateMode = StateMode.DistrictMode;

				CINLocationAPIClient.getDistrictsByCity(city, new CINLocationAPIClient.CINLocationAPICallback() {
						@Override
						public void onLocationListReceived(List<String> locations) {
							// No districts means cinemas for the whole selected city or state are
							// requested with a null district.
							if (locations.size() == 0)
							{
								// The indicator is already showing from the start of this method;
								// this call clears the lists once more before the cinema request.
								CINCinemaBrowserFragment.this.showActivtiyIndicator();
								CINCinemaBrowserFragment.this.getAllCinemasByDistrictFromAPI(null);
							}
							else
								repopulateListWithLocations(locations);
						}
				});
		}

		/**
		 * retrieves all cinemas for the given federal state / city and repopulates
		 */
		private void getAllCinemasByDistrictFromAPI(String district) {
				// Example: with mSelectedCity null and mSelectedFederalState "A", tapping district
				// "A" sends location "A" with district null, so the district filter is left out
				// when it only repeats the location.
				String selectedLocation = (mSelectedCity != null ? mSelectedCity : mSelectedFederalState);
				district = (district != null && selectedLocation.compareTo(district) == 0 ? null : district);

				this.showActivtiyIndicator();
				// This overload also takes the location and district; the null and 0 are passed as
				// they stand.
				CINCinemaAPIClient.getAllCinemasForCountryCode("de", selectedLocation, district, null, 0, new CINCinemaAPIClient.CinemaAPIClientCallback() {
						@Override
						public void onCinemasReceived(List<CINCinema> cinemas) {
								repopulateListWithCinemas(cinemas);
						}
				});

		}

		private void repopulateListWithCinemas(List<CINCinema> cinemas)
		{
				// The list is refilled in place so the cinema adapter, which wraps this object,
				// sees the new rows.
				this.mCinemaList.clear();
				this.mCinemaList.addAll(cinemas);

				// update list view
				this.mListView.setDividerHeight(1);
				// Cinema rows use a one-pixel divider and location rows none, so each repopulate
				// method sets the height along with the adapter.
				this.mListView.setAdapter(this.mCinemaListViewAdapter);

				// change on item listener
				this.mListView.setOnItemClickListener(mItemClickedListenerCinema);

				// end activity
				this.hideActivityIndicator();
		}

		/**
		 * repopulates this listing and removes empty city
		 */
		private void repopulateListWithLocations(List<String> locations) {
				// remove empty city
				locations.remove("");

				// update list view
				this.mListView.setDividerHeight(0);
				// The location adapter and listener are attached again because a cinema list may
				// have replaced them.
				this.mListView.setAdapter(mLocationListViewAdapter);

				// set click listener
				this.mListView.setOnItemClickListener(mItemClickedListenerLocation);

				// update array so it updates the listview
				this.mStatesList.clear();
				// locations.remove("") above drops only the first empty entry and changes the
				// caller's list, which is then copied into mStatesList.
				this.mStatesList.addAll(locations);
				this.mLocationListViewAdapter.notifyDataSetChanged();

				// end activity indicator
				this.hideActivityIndicator();
		}

		@Override
		public void searchQueryPerformed(String searchQueryString) {
				// do a cinema look up with the query string and prepopulate the list with the cinemas
				CINCinemaAPIClient.getAllCinemasForCountryCode("de", searchQueryString, new CINCinemaAPIClient.CinemaAPIClientCallback() {
						@Override
						public void onCinemasReceived(List<CINCinema> cinemas) {
								// An empty search result leaves the current list and chips
								// untouched.
								if (cinemas.size() > 0)
								{
										// reset category container
										resetCategoryContainer();
										// Chips are cleared because the search results do not
										// belong to a chosen location; mCurrentStateMode is left
										// as it was.
										repopulateListWithCinemas(cinemas);
								}
						}
				});
		}

		@Override
		public void searchFinished() {
				// reset category container and list
				this.resetCategoryContainer();
				// Ending a search returns to the full state list with no chips.
				this.getAllFederalStatesFromAPI();
		}

	/**
	 * Page changes of the main view pager need no action here.
	 */
	@Override
	public void mainViewPagerChanged(int targetPage) {}
}
