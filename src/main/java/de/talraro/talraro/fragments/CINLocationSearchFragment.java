/*
 * Shows geocoded address matches for a typed query and posts the tapped address on the default
 * EventBus. performSearchWithQueryString either clears the results or starts a GeocodingTask,
 * which calls the Geocoder off the main thread; its onPostExecute then refills the shared
 * mAddresses list and notifies the adapter. ListViewArrayAdapter is built over that same list
 * instance, so refilling the list in place is what changes the rows on screen. onCreateView must
 * run before any search, because it creates the geocoder, the list and the adapter that the search
 * path uses.
 */
package de.talraro.talraro.fragments;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.R;
import de.talraro.talraro.util.EventBusMessages.CINAddressMessageEvent;
import de.talraro.talraro.util.ui.CINResources;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CINLocationSearchFragment
                                      extends
                                      CINAbstractFragment {

    /**
     * Upper bound on how many matches the geocoder may return for one query.
     */
    private static final int kMAX_SEARCH_RESULTS = 20;

    private Geocoder mGeocoder;
    private ListView mSearchResultListView;
    /**
     * The adapter holds this same instance, so it is only cleared and refilled, never reassigned.
     */
    private List<Address> mAddresses;
    private ListViewArrayAdapter mSearchResultListViewArrayAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Keeps the fragment instance across activity recreation, so its fields carry over when
        // the view is rebuilt.
        setRetainInstance(true);

        View mView = inflater.inflate(R.layout.layout_searchfragment, null);
        mSearchResultListView = (ListView) mView.findViewById(R.id.layout_search_fragment_listview);
        // Results are requested in the device's default locale.
        mGeocoder = new Geocoder(CINApplication.getContext(), Locale.getDefault());

        mAddresses = new ArrayList<>();
        mSearchResultListViewArrayAdapter = new ListViewArrayAdapter(CINApplication.getContext(),
                                                                     R.layout.layout_searchfragment_row,
                                                                     mAddresses);
        mSearchResultListView.setAdapter(mSearchResultListViewArrayAdapter);
        mSearchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {

                // The clicked row's Address comes from the adapter, and the fixed key string lets
                // subscribers to CINAddressMessageEvent recognise it as a search selection.
                Address selectedAddress = (Address) parent.getItemAtPosition(position);
                EventBus.getDefault()
                        .post(new CINAddressMessageEvent("kINTENT_SEARCHITEM_SELECTED",
                                                         selectedAddress));
            }
        });

        return mView;
    }

    public void performSearchWithQueryString(String q) {

        // Queries of fewer than three characters, such as "Be", only empty the list, while "Ber"
        // starts a geocoding task.
        if (q.length() < 3) {
            if (mAddresses != null) {
                mAddresses.clear();
                mSearchResultListViewArrayAdapter.notifyDataSetChanged();
            }
        } else {
            // Every qualifying call starts its own task, and each task that finishes replaces the
            // whole list with its results.
            new GeocodingTask().execute(q);
        }
    }

    @Override
    public boolean canBeOverlaid() {
        return false;
    }

    @Override
    public boolean hideSoftKeyboardOnInit() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean invalidateOptionsMenu() {
        return false;
    }

    @Override
    public boolean deflateOptionsMenu(MenuInflater inflater,
                                      Menu menu) {
        return false;
    }

    @Override
    public Integer getToolbarBackgroundColor() {
        return null;
    }

    @Override
    public Integer getToolbarIconColor() {
        return null;
    }

    @Override
    public Integer getToolbarActionColor() {
        return null;
    }

    private class ListViewArrayAdapter
                                      extends
                                      ArrayAdapter<Address> {

        private final Context mContext;
        private final List<Address> mAddresses;

        public ListViewArrayAdapter(Context context,
                                    int cellResourceId,
                                    List<Address> addresses) {

            super(context, cellResourceId, addresses);
            this.mContext = context;
            this.mAddresses = addresses;
        }

        @Override
        public View getView(int position,
                            View convertView,
                            ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.layout_searchfragment_row, null);

            TextView titleRow = (TextView) rowView.findViewById(R.id.searchfragment_row_title);
            TextView detailRow = (TextView) rowView.findViewById(R.id.searchfragment_row_detail);

            Address address = mAddresses.get(position);
            // Only the first address line is used as the row title.
            titleRow.setText(address.getAddressLine(0));
            // The detail line joins the locality and the country name with a single space.
            detailRow.setText(address.getLocality() + " " + address.getCountryName());

            return rowView;
        }
    }

    private class GeocodingTask
                               extends
                               AsyncTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... params) {

            try {
                if (mGeocoder != null) {
                    // The string resource is appended to the raw query before lookup, and at most
                    // kMAX_SEARCH_RESULTS addresses are requested.
                    return mGeocoder.getFromLocationName(params[0] +
                                                         CINResources.getStringResource(R.string.general_germany),
                                                         kMAX_SEARCH_RESULTS);
                }
            } catch (IOException e) {
                // A lookup failure, for example when no network is available, ends with null being
                // returned below.
                e.printStackTrace();
            }
            // Null is returned when the geocoder is missing or the lookup failed, and
            // onPostExecute handles it like an empty result.
            return null;
        }

        @Override
        protected void onPostExecute(List<Address> result) {

            // Both branches clear the list first, so a failed or empty search leaves no rows from
            // the previous query.
            if (result != null && result.size() > 0) {
                mAddresses.clear();
                mAddresses.addAll(result);
                mSearchResultListViewArrayAdapter.notifyDataSetChanged();
            } else {
                mAddresses.clear();
                mSearchResultListViewArrayAdapter.notifyDataSetChanged();
            }
        }
    }
}
