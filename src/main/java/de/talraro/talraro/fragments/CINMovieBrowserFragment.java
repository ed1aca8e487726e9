/*
 * Shows a list of movies near the current map location, either a top-ten chart or the results of a
 * name search, and hands a tapped movie with its screenings to a listener. Loading is a chain of
 * asynchronous API calls: charts, then screenings grouped by movie id, then one movie bulk per
 * movie. Search instead fetches nearby screenings and the movies behind them, filters those by
 * name, and reuses the same bulk step. mResultMovieList is shared with the list adapter, and the
 * show helpers post its clearing and the spinner or message visibility to the main looper. The
 * first load waits, through a one-second polling timer started in onResume, until the map reports
 * a location; later loads come from page changes and search callbacks.
 */
package de.talraro.talraro.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import de.talraro.talraro.CINAppMainActivity;
import de.talraro.talraro.CINApplication;
import de.talraro.talraro.CINErrorHandler;
import de.talraro.talraro.CINEventsTracker;
import de.talraro.talraro.CINMainActivityListener;
import de.talraro.talraro.R;
import de.talraro.talraro.api.CINMovieAPIClient;
import de.talraro.talraro.map.CINMapController;
import de.talraro.talraro.model.CINModelMessageEvent;
import de.talraro.talraro.model.CINMovie;
import de.talraro.talraro.model.CINMovieBulk;
import de.talraro.talraro.model.CINScreening;
import de.talraro.talraro.model.CINScreeningGroup;
import de.talraro.talraro.util.CINDateUtil;
import de.talraro.talraro.util.ui.CINResources;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * Implements CINMainActivityListener so the activity can forward search input, search end and view
 * pager changes; the hosting activity must be a CINAppMainActivity because a tapped row casts
 * getActivity() to it.
 */
public class CINMovieBrowserFragment extends Fragment implements CINMainActivityListener {

    /**
     * Optional; when null, a tap still tracks the event and hides the keyboard, but nothing is
     * handed on.
     */
    private CINMovieBrowserListener mMovieBrowserListener;
    /**
     * The same list instance is given to the adapter in onCreateView, so rows change only by
     * mutating this list and notifying the adapter, never by reassigning it.
     */
    private List<CINMovie> mResultMovieList;

    @Bind(R.id.layout_moviebrowser_listview)
    ListView mMovieListView;

    @Bind(R.id.layout_moviebrowser_title)
    TextView mMovieBrowserTitle;

    @Bind(R.id.layout_moviebrowser_activity_indicator)
    ProgressBar mActivityIndicator;

    @Bind(R.id.layout_moviebrowser_no_results_message)
    TextView mNoResultsMessage;

    private ListViewArrayAdapter mMovieListArrayAdapter;

    /**
     * True while a batch of per-movie bulk requests is outstanding; getMovieBulkFromApi ignores
     * new lists until this is reset by completion, by an error in the current batch, or by a new
     * top-ten or search load.
     */
    private boolean mIsPendingQuery = false;
    /**
     * Identifies the batch that may still update the screen; responses belonging to an older list
     * compare unequal by reference and are dropped.
     */
    private List<CINMovie> mPendingMovieList;

    /**
     * Decides what a return to page 0 reloads and whether rows show a cinema count.
     */
    private boolean mIsInSearchMode;
    private String mCurrentSearchString;

    Location mLastLocation;

    /**
     * Screenings from the top-ten query keyed by movie id; read for the cinema counts in rows and
     * for the list passed to the listener on a tap.
     */
    private HashMap<String, List<CINScreening>> mSortedByMovieTopTenScreeningsList;

    /**
     * Polls once per second for a map location; its own task sets it to null once a location
     * arrives.
     */
    private Timer mTimer;

    /**
     * Time of the latest search keystroke; each delayed search runnable compares against it so
     * only the newest one runs.
     */
    long timeStamp;

    /**
     * Milliseconds of typing pause before a search starts.
     */
    static final long kKEY_DELAY = 1000;


    /**
     * Receives the tapped movie and its screenings from the top-ten query; the list is null when
     * none were grouped under that movie's id.
     */
    public interface CINMovieBrowserListener {
        void movieSelected(CINMovie movie, List<CINScreening> screeningList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so fields such as the
        // listener and search state survive while the views are bound again below.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.layout_movie_browser_fragment, null);

        ButterKnife.bind(this, rootView);

        mResultMovieList = new ArrayList<CINMovie>();

        // The adapter gets the application context; its rows are inflated with the activity's
        // inflater in getView.
        mMovieListArrayAdapter = new ListViewArrayAdapter(CINApplication.getContext(), R.layout.layout_movie_browser_cell, mResultMovieList);
        mMovieListView.setAdapter(mMovieListArrayAdapter);

        mIsInSearchMode = false;

        mMovieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                EventBus.getDefault().post(new CINModelMessageEvent("kINTENT_MOVIE_SELECTED", null));
                CINAppMainActivity activity = (CINAppMainActivity) getActivity();
                activity.hideSoftKeyboard();

                // The row position indexes mResultMovieList directly because the adapter draws
                // from that same list.
                final CINMovie selectedMovie = mResultMovieList.get(position);
                CINEventsTracker.getInstance().trackMovieEventChooseWithMovie(selectedMovie.getName(),
                        selectedMovie.getMovieBulk().getGenresAndActorsStringWithMaxActors(2));

                if (mMovieBrowserListener != null) {
                    List<CINScreening> screenings = mSortedByMovieTopTenScreeningsList.get(selectedMovie.getMovieId());
                    mMovieBrowserListener.movieSelected(selectedMovie, screenings);
                }
            }
        });

        return rootView;
    }

    public void setMovieBrowserListener(final CINMovieBrowserListener listener) {
        mMovieBrowserListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts polling at once and then every 1000 ms, because the map state may not have a
        // location yet when the fragment resumes.
        mTimer = new Timer("location_query_time");
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task stops its timer and triggers the load only once both the map state and
                // its location exist.
                if (CINMapController.getCurrentMapState() != null && CINMapController.getCurrentMapState().currentLocation != null && mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;

                    // the list and its adapter belong to the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            getTopTenMoviesFromApi();
                        }
                    });
                }
            }
        }, 0, 1000);

    }

    @Override
    public void onPause() {
        super.onPause();

        // onResume starts a new one
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void getTopTenMoviesFromApi() {

        // The map state must exist here; with no location yet the call does nothing and the
        // current list stays.
        if (CINMapController.getCurrentMapState().currentLocation != null) {
            mResultMovieList.clear();

            // Clearing the pending batch lets the coming bulk step start even if an older batch is
            // still outstanding; that batch's responses then no longer match mPendingMovieList.
            mIsPendingQuery = false;
            mPendingMovieList = null;

            // Copies the coordinates into a Location so the screening query that follows uses this
            // same point even if the map moves meanwhile.
            mLastLocation = new Location("");
            mLastLocation.setLatitude(CINMapController.getCurrentMapState().currentLocation.latitude);
            mLastLocation.setLongitude(CINMapController.getCurrentMapState().currentLocation.longitude);

            showActivityIndicator();
            CINMovieAPIClient.getMovieCharts("de", new CINMovieAPIClient.MovieAPIClientCallback() {
                @Override
                public void onScreeningReceived(List<CINScreening> screeningList) {

                }

                @Override
                public void onMovieBulkListReceived(List<CINMovieBulk> movieBulkList) {

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    showNoResultsMessage();
                }

                @Override
                public void onMovieListReceived(List<CINMovie> movieList) {
                    // An empty chart shows the message and still continues; the bulk step later
                    // returns early for an empty list.
                    if (movieList.size() == 0) {
                        showNoResultsMessage();
                    }

                    getScreeningsForTopTenFromApi(movieList);

                }

                @Override
                public void onScreeningGroupsReceived(List<CINScreeningGroup> cinScreeningGroupList) {

                }
            });
        }
    }

    /**
     * Fetches screenings of the chart movies near mLastLocation, from the start of today to the
     * end of the day seven days ahead. It groups them by movie id into a new map, then starts the
     * bulk step and sets the top-ten title.
     */
    private void getScreeningsForTopTenFromApi(final List<CINMovie> movieTopTen) {

        List<String> movieIDs = new ArrayList<String>();
        for (CINMovie m : movieTopTen) {
            movieIDs.add(m.getMovieId());
        }

        // A new map replaces the previous grouping, so counts never mix two queries.
        mSortedByMovieTopTenScreeningsList = new HashMap<String, List<CINScreening>>();


        CINMovieAPIClient.getScreeningsByMoviesAndLocation(movieIDs, mLastLocation.getLatitude(), mLastLocation.getLongitude(),
                CINDateUtil.getStartOfDay(DateTime.now()), CINDateUtil.getEndOfDay(DateTime.now().plusDays(7)), CINMapController.getCurrentMapState().currentMapZoom,
                new CINMovieAPIClient.MovieAPIClientCallback() {
                    @Override
                    public void onScreeningReceived(List<CINScreening> screeningList) {

                        // Groups by movie id and creates each list on first sight; for example,
                        // screenings A and B of movie m1 and C of m2 give {m1: [A, B], m2: [C]}.
                        for (CINScreening currentScreening : screeningList) {
                            List<CINScreening> currentScreeningList = mSortedByMovieTopTenScreeningsList.get(currentScreening.getMovieId());
                            if (currentScreeningList == null) {
                                currentScreeningList = new ArrayList<CINScreening>();
                                mSortedByMovieTopTenScreeningsList.put(currentScreening.getMovieId(), currentScreeningList);
                            }
                            currentScreeningList.add(currentScreening);
                        }

                        // The bulk step runs only after grouping, so the rows' cinema counts read
                        // a filled map.
                        getMovieBulkFromApi(movieTopTen);
                        mMovieBrowserTitle.setText(CINResources.getStringResource(R.string.fragment_movie_browser_top10));
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNoResultsMessage();
                        // The error dialog needs an attached activity; the no-results message is
                        // posted regardless.
                        if (getActivity() != null) {
                            CINErrorHandler.getErrorDialog(getActivity(), CINErrorHandler.getErrorCode(error)).show();
                        }
                    }

                    @Override
                    public void onMovieListReceived(List<CINMovie> movieList) {

                    }

                    @Override
                    public void onMovieBulkListReceived(List<CINMovieBulk> movieBulkList) {

                    }

                    @Override
                    public void onScreeningGroupsReceived(List<CINScreeningGroup> cinScreeningGroupList) {

                    }
                });
    }

    /**
     * Replaces each movie's bulk with a freshly fetched one, sending one request per movie, and
     * publishes the list once every request of the current batch has answered. For example, a
     * ten-movie list sends ten requests; the tenth successful response finds resultMovieList at
     * size 10 and copies the list, in its original order, into mResultMovieList.
     */
    private void getMovieBulkFromApi(List<CINMovie> movieList) {

        // While a batch is outstanding, later lists are dropped rather than queued; a null or
        // empty list does nothing.
        if (mIsPendingQuery || movieList == null || movieList.size() == 0) {
            return;
        }

        mIsPendingQuery = true;

        // temporaryMovieList identifies this batch in every callback; resultMovieList only counts
        // answers, since the movie objects themselves are updated in place.
        final List<CINMovie> temporaryMovieList = movieList;
        mPendingMovieList = movieList;

        final ArrayList<CINMovie> resultMovieList = new ArrayList<CINMovie>();

        CINApplication.logger.i("MovieList cleared");

        // Für jeden Film wird ein eigener MovieBulk angefragt. Sobald alle Ergebnisse da sind,
        // wird die neue Liste an mResultMovieList übergeben und angezeigt.
        for (final CINMovie movie : movieList) {
            List<Number> movieIDList = new ArrayList<Number>();
            movieIDList.add(movie.getMovieBulk().getMovieBulkId());

            CINMovieAPIClient.getMovieBulksByMovieIds(movieIDList, 10, new CINMovieAPIClient.MovieAPIClientCallback() {
                @Override
                public void onScreeningReceived(List<CINScreening> screeningList) {

                }

                @Override
                public void onMovieBulkListReceived(List<CINMovieBulk> cinMovieBulkList) {

                    CINApplication.logger.i("movie added");

                    // Only the first bulk of the response is kept for this movie.
                    movie.setMovieBulk(cinMovieBulkList.get(0));
                    resultMovieList.add(movie);

                    // only the latest list asked for is shown
                    if (resultMovieList.size() == temporaryMovieList.size() && temporaryMovieList == mPendingMovieList) {
                        mIsPendingQuery = false;

                        mResultMovieList.clear();
                        mResultMovieList.addAll(temporaryMovieList);

                        showResults();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error from an older batch is ignored. One error in the current batch ends
                    // it and shows the message, and the remaining successes can no longer complete
                    // it because one answer is missing from the count.
                    if (temporaryMovieList != mPendingMovieList) {
                        return;
                    }
                    mIsPendingQuery = false;
                    showNoResultsMessage();
                }

                @Override
                public void onMovieListReceived(List<CINMovie> movieList) {

                }

                @Override
                public void onScreeningGroupsReceived(List<CINScreeningGroup> cinScreeningGroupList) {

                }
            });
        }
    }

    @Override
    public void searchQueryPerformed(final String searchQueryString) {

        // Queries shorter than three characters never start a search.
        if (searchQueryString == null || searchQueryString.length() < 3) {
            return;
        }

        // A query equal to the one last searched is ignored; mCurrentSearchString is only set when
        // a search actually starts.
        if (mCurrentSearchString == null || mCurrentSearchString.compareTo(searchQueryString) != 0) {

            // Each keystroke stamps the time and schedules a check kKEY_DELAY later; only a
            // runnable with no newer keystroke in between passes. For example, with keys at 0 and
            // 400 ms, the first check at 1000 ms sees 600 ms elapsed and skips, and the second at
            // 1400 ms sees 1000 ms and searches. The 50 ms below leaves slack for scheduling.
            timeStamp = System.currentTimeMillis();
            // Bound to the calling thread's looper, so this must be called from a thread that has
            // one.
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (System.currentTimeMillis() - timeStamp >= kKEY_DELAY - 50) {
                        startSearchWithQuery(searchQueryString);

                        CINEventsTracker.getInstance().trackMovieEventSearchWithMovie(searchQueryString);
                    }
                }
            }, kKEY_DELAY);
        }
    }

    @Override
    public void searchFinished() {
        // Leaving search mode forgets the query and reloads the top ten, so typing the same text
        // again starts a fresh search.
        mIsInSearchMode = false;
        mCurrentSearchString = null;
        getTopTenMoviesFromApi();
    }

    /**
     * Clears the shown rows and swaps the message for the spinner; it is posted to the main looper
     * so it can be called from any thread.
     */
    private void showActivityIndicator() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                mResultMovieList.clear();
                mMovieListArrayAdapter.notifyDataSetChanged();

                mActivityIndicator.setVisibility(View.VISIBLE);
                mNoResultsMessage.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Empties the list before showing the message so no stale rows remain under it.
     */
    private void showNoResultsMessage() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                mResultMovieList.clear();
                mMovieListArrayAdapter.notifyDataSetChanged();

                mActivityIndicator.setVisibility(View.INVISIBLE);
                mNoResultsMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Leaves mResultMovieList untouched; callers fill it before calling.
     */
    private void showResults() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                mMovieListArrayAdapter.notifyDataSetChanged();

                mActivityIndicator.setVisibility(View.INVISIBLE);
                mNoResultsMessage.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Searches movies screened near the current location within the same window as the top ten:
     * screenings, then their distinct movie ids, then those movies filtered by name, then the bulk
     * step.
     */
    private void startSearchWithQuery(final String searchQuery) {
        CINApplication.logger.i("Searching for " + searchQuery);

        // Search state and the pending batch are reset before any request, so the new bulk step is
        // not blocked by an outstanding one.
        showActivityIndicator();
        mIsInSearchMode = true;
        mCurrentSearchString = searchQuery;
        mIsPendingQuery = false;
        mPendingMovieList = null;

        if (CINMapController.getCurrentMapState().currentLocation != null) {
            CINMovieAPIClient.getScreeningsByLocation(CINMapController.getCurrentMapState().currentLocation.latitude, CINMapController.getCurrentMapState().currentLocation.longitude,
                    CINDateUtil.getStartOfDay(DateTime.now()), CINDateUtil.getEndOfDay(DateTime.now().plusDays(7)), CINMapController.getCurrentMapState().currentMapZoom,
                    new CINMovieAPIClient.MovieAPIClientCallback() {
                        @Override
                        public void onScreeningReceived(List<CINScreening> screeningList) {
                            if (screeningList.size() == 0) {
                                showNoResultsMessage();
                            } else {
                                final List<String> movieIDList = getDistinctListOfMovieIdsFromScreenings(screeningList);

                                CINMovieAPIClient.getMoviesByMovieIds(movieIDList, 1, new CINMovieAPIClient.MovieAPIClientCallback() {
                                    @Override
                                    public void onMovieBulkListReceived(List<CINMovieBulk> movieBulkList) {

                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        showNoResultsMessage();
                                    }

                                    @Override
                                    public void onScreeningReceived(List<CINScreening> screeningList) {

                                    }

                                    @Override
                                    public void onMovieListReceived(List<CINMovie> movieList) {
                                        // For example, the query "star" keeps a movie named "Star
                                        // Wars", since matching is a case-insensitive substring
                                        // test.
                                        List<CINMovie> result = filterMoviesWithQueryString(movieList, searchQuery);
                                        CINApplication.logger.i("num results = " + result.size());

                                        if (result.size() == 0) {
                                            showNoResultsMessage();
                                        } else {
                                            getMovieBulkFromApi(result);
                                            // The title is set as soon as the filtered list is
                                            // known, before its bulks arrive.
                                            mMovieBrowserTitle.setText(CINResources.getStringResource(R.string.fragment_movie_browser_near_movies));
                                        }
                                    }

                                    @Override
                                    public void onScreeningGroupsReceived(List<CINScreeningGroup> cinScreeningGroupList) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showNoResultsMessage();
                        }

                        @Override
                        public void onMovieListReceived(List<CINMovie> movieList) {

                        }

                        @Override
                        public void onMovieBulkListReceived(List<CINMovieBulk> movieBulkList) {

                        }

                        @Override
                        public void onScreeningGroupsReceived(List<CINScreeningGroup> cinScreeningGroupList) {

                        }
                    });
        }
    }

    @Override
    public void mainViewPagerChanged(int targetPage) {
        // Only page 0 triggers a reload: in search mode the last query is repeated, otherwise the
        // top ten load again.
        if (targetPage == 0) {
            if (mIsInSearchMode) {
                startSearchWithQuery(mCurrentSearchString);
            } else {
                getTopTenMoviesFromApi();
            }
        }
    }

    /**
     * Draws rows from the list passed in, which is mResultMovieList, so calling
     * notifyDataSetChanged after changing that list updates the view.
     */
    public class ListViewArrayAdapter extends ArrayAdapter<CINMovie> {
        private final Context mContext;
        private final List<CINMovie> mMovies;

        public ListViewArrayAdapter(Context context, int cellResourceId, List<CINMovie> movies) {
            super(context, cellResourceId, movies);
            mContext = context;
            mMovies = movies;
        }

        /**
         * Holds a row's child views, bound once when the row is inflated and stored as the row's
         * tag.
         */
        public class ViewHolder {
            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            @Bind(R.id.layout_moviebrowser_cell_title)
            TextView tvTitle;

            @Bind(R.id.layout_moviebrowser_cell_description)
            TextView tvDescription;

            @Bind(R.id.layout_moviebrowser_cell_footer)
            TextView tvCinemas;

            @Bind(R.id.layout_moviebrowser_cell_thumbnail)
            ImageView ivThumbnail;

            @Bind(R.id.layout_moviebrowser_cell_icon_3d)
            ImageView ivType3D;

            @Bind(R.id.layout_moviebrowser_cell_icon_omu)
            ImageView ivTypeOmu;

            @Bind(R.id.layout_moviebrowser_cell_icon_ov)
            ImageView ivTypeOv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Recycled rows already carry a holder in their tag; only new rows are inflated, and
            // that needs the fragment to be attached for getActivity().
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.layout_movie_browser_cell, null);
                ViewHolder viewHolder = new ViewHolder(rowView);
                rowView.setTag(viewHolder);
            }

            CINMovie movie = mMovies.get(position);
            ViewHolder holder = (ViewHolder) rowView.getTag();

            holder.tvTitle.setText(movie.getName());
            holder.tvDescription.setText(movie.getMovieBulk().getGenresAndActorsStringWithMaxActors(2));

            // Search does not fill the screening map, so the cinema count is shown only for the
            // top ten.
            if (mIsInSearchMode) {
                holder.tvCinemas.setText("");
            } else {
                holder.tvCinemas.setText(getNumScreeningsForMovie(movie) + " " + CINResources.getStringResource(R.string.fragment_map_cinemas));
            }

            Glide.with(mContext).load(movie.getMovieBulk().getImageURLLarge()).into(holder.ivThumbnail);

            // Each badge is set both ways because a recycled row may still show the previous
            // movie's state.
            if (movie.isType3d()) {
                holder.ivType3D.setVisibility(View.VISIBLE);
            } else {
                holder.ivType3D.setVisibility(View.GONE);
            }

            if (movie.isTypeOmU()) {
                holder.ivTypeOmu.setVisibility(View.VISIBLE);
            } else {
                holder.ivTypeOmu.setVisibility(View.GONE);
            }

            if (movie.isTypeOF()) {
                holder.ivTypeOv.setVisibility(View.VISIBLE);
            } else {
                holder.ivTypeOv.setVisibility(View.GONE);

            }
            return rowView;
        }
    }

    // Helper functions

    private int getNumScreeningsForMovie(final CINMovie movie) {
        // Counts distinct cinemas, not screenings: screenings at cinemas c1, c1 and c2 give 2, and
        // a movie with no entry gives 0.
        List<CINScreening> sortedSreenings = mSortedByMovieTopTenScreeningsList.get(movie.getMovieId());

        Set<String> cinemaScreeningsSet = new HashSet<String>();

        if (sortedSreenings != null) {
            for (CINScreening screening : sortedSreenings) {
                cinemaScreeningsSet.add(screening.getCinemaId());
            }
        }

        return cinemaScreeningsSet.size();
    }

    /**
     * Returns each movie id once, in the HashSet's order rather than the order of the screenings.
     */
    private List<String> getDistinctListOfMovieIdsFromScreenings(final List<CINScreening> screeningList) {
        Set<String> distinctMovieIds = new HashSet<String>();

        for (CINScreening screening : screeningList) {
            distinctMovieIds.add(screening.getMovieId());
        }

        ArrayList<String> result = new ArrayList<String>();
        result.addAll(distinctMovieIds);
        return result;
    }

    /**
     * Keeps movies whose name contains the query, ignoring case, in their input order.
     */
    private List<CINMovie> filterMoviesWithQueryString(final List<CINMovie> movieList, final String queryString) {
        List<CINMovie> resultList = new ArrayList<CINMovie>();

        for (CINMovie m : movieList) {
            if (m.getName().toLowerCase().contains(queryString.toLowerCase())) {
                resultList.add(m);
            }
        }
        return resultList;
    }
}
