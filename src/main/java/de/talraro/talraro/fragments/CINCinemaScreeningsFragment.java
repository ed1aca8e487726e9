/*
 * Lists the movies screening at one cinema from the start of today through the next seven days,
 * one row per screening group. Each onResume asks the API for the cinema's screening groups, sorts
 * them into the list the adapter shares, then starts one movie request per group and attaches each
 * result to its group, refreshing the rows as details arrive. Tapping a row whose movie details
 * are loaded opens the ticket screen and logs an analytics event; the info menu item opens the
 * contact screen for the same cinema. setCinema must be called before the fragment resumes.
 */
package de.talraro.talraro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.CINErrorHandler;
import de.talraro.talraro.CINEventsTracker;
import de.talraro.talraro.R;
import de.talraro.talraro.api.CINMovieAPIClient;
import de.talraro.talraro.model.CINCinema;
import de.talraro.talraro.model.CINMovie;
import de.talraro.talraro.model.CINMovieBulk;
import de.talraro.talraro.model.CINScreening;
import de.talraro.talraro.model.CINScreeningGroup;
import de.talraro.talraro.util.CINDateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class CINCinemaScreeningsFragment extends CINAbstractFragment {

    @Bind(R.id.cinema_detail_fragment_listlayout)
    ListView mParentListView;

    /**
     * Backed by the same list object as mScreeningGroups, so changing that list and calling
     * notifyDataSetChanged is how rows are updated.
     */
    ListViewArrayAdapter mArrayAdapter;

    @Bind(R.id.cinema_detail_fragment_progressbar)
    ProgressBar mProgressBar;

    /**
     * Created in onCreateView and never replaced, only cleared and refilled, so the adapter's
     * reference stays valid.
     */
    List<CINScreeningGroup> mScreeningGroups;

    CINCinema mSelectedCinema;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps mSelectedCinema across configuration changes.
        setRetainInstance(true);
        View fragmentView = inflater.inflate(R.layout.layout_cinema_detail_screenings_fragment, null);
        ButterKnife.bind(this, fragmentView);

        // listView initialization
        mScreeningGroups = new ArrayList<>();
        // The adapter gets the application context, which it also uses for Glide, so poster loads
        // follow the application's lifecycle rather than this fragment's.
        mArrayAdapter = new ListViewArrayAdapter(CINApplication.getContext(), R.layout.layout_movie_browser_cell, mScreeningGroups);
        mParentListView.setAdapter(mArrayAdapter);

        mParentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CINCinemaTicketsFragment fragment = new CINCinemaTicketsFragment();
                // The clicked position indexes the shared list that the adapter draws from.
                CINScreeningGroup screeningGroup = mScreeningGroups.get(position);

                // Rows whose movie, or its bulk details, have not arrived yet ignore taps, because
                // the ticket screen and the tracking call both need them.
                if (screeningGroup.getMovieObject() != null && screeningGroup.getMovieObject().getMovieBulk() != null) {
                    fragment.setData(screeningGroup, mSelectedCinema);
                    CINApplication.getFragmentManager().pushFragment(fragment);

                    // analytics event tracking
                    CINEventsTracker.getInstance().trackShowtimesEventBuyTicketWithTitle(screeningGroup.getMovieObject().getName(), screeningGroup.getMovieObject().getMovieBulk().getGenresAndActorsStringWithMaxActors(2), mSelectedCinema.getName());
                }

            }
        });

        return fragmentView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from the ticket or contact screen reloads the
        // screenings.
        super.onResume();

        // retriable code for getting data
        requestScreenings();
    }

    /**
     * Must be set before onResume, since requestScreenings and getTitle read it without a null
     * check.
     */
    public void setCinema(CINCinema cinema) {
        mSelectedCinema = cinema;
    }

    private void requestScreenings() {

        // The range runs from midnight today to midnight seven days later, e.g. called on a
        // Wednesday at 15:30 it covers Wednesday 00:00 up to the next Wednesday 00:00.
        DateTime startOfDayNow = CINDateUtil.getStartOfDay(DateTime.now());
        // 1 week
        DateTime endOfTimerange = startOfDayNow.plusDays(7);

        CINMovieAPIClient.getScreeningsByCinemaID(mSelectedCinema.getCinemaId(), true, startOfDayNow, endOfTimerange, new CINMovieAPIClient.MovieAPIClientCallback() {
            @Override
            public void onScreeningGroupsReceived(List<CINScreeningGroup> screeningGroups) {
                CINApplication.logger.i("found screening groups");

                // Clearing first makes a repeated request replace the rows instead of appending
                // duplicates.
                mScreeningGroups.clear();
                // Sorts the received list in place by CINScreeningGroup's natural order before it
                // is copied into the shared list.
                Collections.sort(screeningGroups);
                mScreeningGroups.addAll(screeningGroups);
                mArrayAdapter.notifyDataSetChanged();
                // With no groups no movie requests follow, so the spinner is hidden here;
                // otherwise the first movie response or error hides it.
                if (screeningGroups.size() == 0) {
                    mProgressBar.setVisibility(View.GONE);
                }
                // One request per group with a single movie id; the final group variable lets each
                // callback attach its result to the right group whatever order the responses come
                // back in.
                for (final CINScreeningGroup group : screeningGroups) {
                    List<String> movieIds = new ArrayList<String>();
                    movieIds.add(group.getMovieId());
                    CINMovieAPIClient.getMoviesByMovieIds(movieIds, 10, new CINMovieAPIClient.MovieAPIClientCallback() {
                        @Override
                        public void onScreeningGroupsReceived(List<CINScreeningGroup> screenings) {

                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mProgressBar.setVisibility(View.GONE);
                            // A response can arrive after the fragment has been detached, when
                            // getActivity returns null.
                            if (getActivity() != null) {
                                CINErrorHandler.getErrorDialog(getActivity(), CINErrorHandler.getErrorCode(error));
                            }
                        }

                        @Override
                        public void onMovieBulkListReceived(List<CINMovieBulk> movieBulks) {

                        }

                        @Override
                        public void onScreeningReceived(List<CINScreening> screenings) {

                        }

                        @Override
                        public void onMovieListReceived(List<CINMovie> movieList) {


                            // Only the first movie is used; an empty or null list leaves the group
                            // without a movie, so its row stays blank and ignores taps.
                            if (movieList != null && movieList.size() > 0) {
                                group.setMovieObject(movieList.get(0));
                                mArrayAdapter.notifyDataSetChanged();
                            }
                            // Hidden on the first response of any kind, so the spinner disappears
                            // before every movie has loaded.
                            mProgressBar.setVisibility(View.GONE);

                        }
                    });

                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed screenings request hides the spinner and, if still attached, shows the
                // error dialog for the error's code.
                mProgressBar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    CINErrorHandler.getErrorDialog(getActivity(), CINErrorHandler.getErrorCode(error)).show();
                }
            }

            // This request only uses screening groups and errors; the remaining callbacks do
            // nothing.
            @Override
            public void onScreeningReceived(List<CINScreening> screenings) {

            }

            @Override
            public void onMovieListReceived(List<CINMovie> movieList) {

            }

            @Override
            public void onMovieBulkListReceived(List<CINMovieBulk> movieBulks) {

            }
        });
    }

    @Override
    public boolean canBeOverlaid() {
        // Unlike the contact screen, this one reports that it can be overlaid.
        return true;
    }

    @Override
    public boolean invalidateOptionsMenu() {
        return true;
    }

    @Override
    public boolean deflateOptionsMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.cinema_detail_menu, menu);

        // The info item, found in the just-inflated menu, opens the contact screen for the cinema
        // shown here.
        MenuItem item = menu.findItem(R.id.action_info);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                CINCinemaContactFragment newFragment = new CINCinemaContactFragment();
                newFragment.setData(mSelectedCinema);
                CINApplication.getFragmentManager().pushFragment(newFragment);
                return true;
            }
        });
        return true;
    }

    @Override
    public String getTitle() {
        // The toolbar title is the cinema name, so setCinema must have run first.
        return mSelectedCinema.getName();
    }

    @Override
    public Integer getToolbarBackgroundColor() {
        return getResources().getColor(R.color.talraro_color_cinema);
    }

    @Override
    public Integer getToolbarIconColor() {
        return getResources().getColor(R.color.white);
    }

    @Override
    public Integer getToolbarActionColor() {
        return getResources().getColor(R.color.white);
    }

    @Override
    public boolean hideSoftKeyboardOnInit() {
        return true;
    }


    /**
     * An inner, non-static class so getView can call the fragment's getActivity to get an
     * inflater.
     */
    public class ListViewArrayAdapter extends ArrayAdapter<CINScreeningGroup> {

        private final Context mContext;

        /**
         * The same list object the fragment fills, so get(position) always reads the current data.
         */
        private final List<CINScreeningGroup> mScreeningGroups;

        public ListViewArrayAdapter(Context context, int cellResourceId, List<CINScreeningGroup> screeningGroups) {
            super(context, cellResourceId, screeningGroups);
            this.mContext = context;
            this.mScreeningGroups = screeningGroups;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;


            if (rowView == null) {
                // Uses the activity's inflater; this assumes the fragment is attached while the
                // list draws rows.
                rowView = getActivity().getLayoutInflater().inflate(R.layout.layout_movie_browser_cell, null);

                // configure view holder
                ViewHolder viewHolder = new ViewHolder(rowView);
                // The holder is stored in the tag so a recycled row reuses its bound views instead
                // of binding again.
                rowView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) rowView.getTag();

            CINScreeningGroup screeningGroup = mScreeningGroups.get(position);

            // fill data
            CINMovie movie = screeningGroup.getMovieObject();

            // a recycled row must not keep the texts and poster of the movie it showed before
            viewHolder.title.setText("");
            viewHolder.description.setText("");
            viewHolder.screenings.setText("");
            // Cancels any poster request still pending for this image view, so an old load cannot
            // land in a reused row.
            Glide.clear(viewHolder.posterImageView);

            // Groups whose movie has not arrived yet show a row with empty texts and no poster.
            if (movie != null) {
                viewHolder.title.setText(movie.getName());

                if (movie.getMovieBulk() != null) {
                    // Genres plus at most two actors, the same text that is sent with the ticket
                    // tracking event.
                    viewHolder.description.setText(movie.getMovieBulk().getGenresAndActorsStringWithMaxActors(2));
                    Glide.with(mContext).load(movie.getMovieBulk().getImageURLSmall()).into(viewHolder.posterImageView);
                }

                // Lists the start times of every screening in the group as one line of text.
                viewHolder.screenings.setText(screeningGroup.getAllScreeningStartTimesAsString(false));

                // Each badge is set both ways because rows are recycled and would otherwise keep
                // the previous movie's state.
                if (movie.isType3d()) {
                    viewHolder.icon3d.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.icon3d.setVisibility(View.GONE);
                }

                if (movie.isTypeOmU()) {
                    viewHolder.iconOmu.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.iconOmu.setVisibility(View.GONE);
                }

                if (movie.isTypeOF()) {
                    viewHolder.iconOv.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.iconOv.setVisibility(View.GONE);
                }

            }


            return rowView;
        }

        /**
         * Holds a row's views, bound once when the row is first inflated.
         */
        public class ViewHolder {

            @Bind(R.id.layout_moviebrowser_cell_title)
            TextView title;

            @Bind(R.id.layout_moviebrowser_cell_description)
            TextView description;

            @Bind(R.id.layout_moviebrowser_cell_footer)
            TextView screenings;

            @Bind(R.id.layout_moviebrowser_cell_thumbnail)
            ImageView posterImageView;

            @Bind(R.id.layout_moviebrowser_cell_icon_3d)
            ImageView icon3d;

            @Bind(R.id.layout_moviebrowser_cell_icon_omu)
            ImageView iconOmu;

            @Bind(R.id.layout_moviebrowser_cell_icon_ov)
            ImageView iconOv;

            public ViewHolder(View v) {
                // Binds the annotated fields from the row view passed in.
                ButterKnife.bind(this, v);
            }
        }
    }
}
