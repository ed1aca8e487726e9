/*
 * Shows the user's tickets in a pull-to-refresh list that has two modes: normal mode lists active
 * tickets followed by one "redeemed tickets" line, and redeemed mode lists only the redeemed ones.
 * Tickets arrive through the UserTicketsListener callback, which stores them in mUserTickets and,
 * once their booking summary is complete, creates or refreshes ListViewArrayAdapter. The fragment
 * and its adapter share mUserTickets and mode, and all position arithmetic assumes the redeemed
 * tickets sit at the end of that list. Event bus messages, received only between onStart and
 * onStop, refresh the list or close the fragment on logout.
 */
package de.talraro.talraro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.CINTicketsManager;
import de.talraro.talraro.R;
import de.talraro.talraro.UserTicketsCompleteListener;
import de.talraro.talraro.UserTicketsListener;
import de.talraro.talraro.model.CINUserTicket;
import de.talraro.talraro.util.CINDateUtil;
import de.talraro.talraro.util.EventBusMessages.CINDefaultMessageEvent;
import de.talraro.talraro.util.TicketUtil;
import de.talraro.talraro.util.ui.CINResources;
import de.greenrobot.event.EventBus;

import java.util.List;

public class CINUserTicketsFragment extends CINAbstractFragment implements UserTicketsListener {

    /**
     * ButterKnife.bind in onCreateView sets these three fields, and they are only valid while the
     * fragment's view exists.
     */
    @Bind(R.id.user_tickets_fragment_fragment_progressbar) ProgressBar mProgressBar;
    @Bind(R.id.user_tickets_fragment_listlayout) ListView mParentListView;
    @Bind(R.id.swipeRefreshLayoutUserTickets) SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The adapter holds this same list as mTickets. It is assigned only when a non-empty list
     * arrives, so it stays null until then.
     */
    private List<CINUserTicket> mUserTickets;
    private ListViewArrayAdapter mArrayAdapter;

    public enum UserTicketsMode {
        USER_TICKETS_MODE_REDEEMED,
        USER_TICKETS_MODE_NORMAL
    }

    /**
     * Null until the first onCreateView, which also resets it to normal every time the view is
     * rebuilt; getTitle handles the null case.
     */
    private UserTicketsMode mode;

    public static CINUserTicketsFragment newInstance() {
        return new CINUserTicketsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance and its fields across configuration changes while the view is
        // recreated. The new ListView then has no adapter, which is the test
        // onTicketsReceivedFromCache uses to decide whether to build a new adapter.
        setRetainInstance(true);

        View rootView = inflater.inflate(R.layout.layout_user_tickets_fragment, null);

        ButterKnife.bind(this, rootView);

        requestTickets();

        mode = UserTicketsMode.USER_TICKETS_MODE_NORMAL;

        mParentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(position);
            }
        });

        // Pulling to refresh repeats the same request; the spinner is stopped in the listener
        // callback once the tickets are complete, or at once when none arrive.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestTickets();
            }
        });

        swipeRefreshLayout.setColorSchemeColors(CINResources.getColorResource(R.color.talraro_text_color_cyan));

        return rootView;
    }

    /**
     * Maps a list row to a ticket index. For example, with 5 tickets of which 2 are redeemed
     * (indexes 3 and 4), normal mode opens tickets 0 to 2 for rows 0 to 2 and treats row 3 as the
     * redeemed line. In redeemed mode rows 0 and 1 get an offset of 3 and open tickets 3 and 4.
     */
    private void handleItemClick(int position) {
        // a click on the "redeemed tickets" line switches to the redeemed tickets mode
        if (isModeNormal() && position == mUserTickets.size() - getRedeemedCount()) {
            mode = UserTicketsMode.USER_TICKETS_MODE_REDEEMED;

            mArrayAdapter.notifyDataSetChanged();
            // The toolbar title is re-read through getTitle, which now returns the redeemed title.
            CINApplication.getFragmentManager().setNewTitleOnToolbar(this);
        } else {
            int activeTickets;

            // in redeemed mode an offset with the number of active tickets must be added
            if (!isModeNormal()) {
                activeTickets = mUserTickets.size() - getRedeemedCount();

                position += activeTickets;
            }
            CINAbstractFragment fragment = CINTicketDetailsFragment.newInstance(mUserTickets.get(position));

            CINApplication.getFragmentManager().pushFragment(fragment);

        }
    }

    /**
     * Posts all of its work to the UI thread because the adapter may only be notified there.
     * Ticket updates are applied only in normal mode; a logout message pops this fragment in
     * either mode.
     */
    public void onEvent(final CINDefaultMessageEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getMessage() == "kTICKETS_RECEIVED_EVENT_MESSAGE" &&
                        isModeNormal()) {
                    if (mUserTickets != null) {
                        // Update the ui (redeemed tickets) for this user tickets fragment
                        CINTicketsManager.getInstance().computeRedeemedActiveTickets(mUserTickets);

                        // The list is redrawn only if at least one ticket is redeemed, since only
                        // then does the row layout change.
                        if (isNeededToUpdateUI(mUserTickets)) {
                            if (mArrayAdapter != null) {
                                mArrayAdapter.notifyDataSetChanged();  // Need to be done on UI thread
                            }
                        }
                    }
                } else if (event.getMessage() == "kUSER_LOGOUT_EVENT_MESSAGE") {
                    CINApplication.getFragmentManager().popFragment();
                }

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events are delivered only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private boolean isModeNormal() {
        return mode == UserTicketsMode.USER_TICKETS_MODE_NORMAL;
    }

    /**
     * Returns true at the first redeemed ticket, and false for an empty list or one with no
     * redeemed tickets.
     */
    private boolean isNeededToUpdateUI(List<CINUserTicket> tickets) {
        boolean needToUpdate = false;

        for (int i=0; i <= tickets.size() - 1; i++) {
            CINUserTicket ticket = tickets.get(i);
            if (ticket.isRedeemed()) {
                needToUpdate = true;
                break;
            }
        }

        return needToUpdate;
    }

    /**
     * Walks all of mUserTickets on each call. It is called from getCount, getItemViewType and item
     * clicks, so mUserTickets must be non-null by then.
     */
    private int getRedeemedCount() {
        int count = 0;

        for (CINUserTicket userTicket : mUserTickets)
            if(userTicket.isRedeemed())
                ++ count;

        return count;
    }

    public class ListViewArrayAdapter extends ArrayAdapter<CINUserTicket> {
        /**
         * Two view types make the ListView recycle ticket rows and the redeemed line separately,
         * so any convertView handed to a ticket row comes from a ticket row.
         */
        private static final int ITEM_TYPE_COUNT = 2;
        private static final int ITEM_TYPE_TICKET = 0;
        private static final int ITEM_TYPE_REDEEMED_LINE = 1;

        private final Context mContext;
        private final List<CINUserTicket> mTickets;

        private CINUserTicket currentTicket;
        private int currentTicketPosition;

        public class ViewHolder {
            public ViewHolder(View v) {
                ButterKnife.bind(this, v);
            }

            @Bind(R.id.layout_ticket_cell_title) TextView title;
            @Bind(R.id.layout_ticket_cell_description) TextView description;
            @Bind(R.id.layout_ticket_cell_footer) TextView footer;
            @Bind(R.id.layout_ticket_cell_image) ImageView posterImageView;
            @Bind(R.id.layout_ticket_cell_seats) TextView seatsCount;
        }

        public ListViewArrayAdapter(Context context, int resource, List<CINUserTicket> tickets) {
            super(context, resource, tickets);
            mContext = context;
            mTickets = tickets;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int pos = 0;

            View rowView;

            int ticketViewType = getItemViewType(position);

            if (ticketViewType == ITEM_TYPE_REDEEMED_LINE) {
                // The redeemed line is inflated fresh every time; convertView is ignored for it.
                rowView = getActivity().getLayoutInflater().inflate(R.layout.layout_user_tickets_redeemed_cell, null);

                TextView redeemedTitle = (TextView)rowView.findViewById(R.id.layout_ticket_cell_title);

                redeemedTitle.setText(CINResources.getStringResource(R.string.layout_user_tickets_redeemed_tickets_title));

            } else {
                // reuse views
                rowView = convertView;
                // Only newly inflated rows get a ViewHolder; recycled rows already carry one in
                // their tag.
                if (rowView == null) {
                    rowView = getActivity().getLayoutInflater().inflate(R.layout.layout_user_tickets_cell, null);
                    // configure view holder
                    ViewHolder viewHolder = new ViewHolder(rowView);
                    rowView.setTag(viewHolder);
                }

                // fill data
                ViewHolder viewHolder = (ViewHolder) rowView.getTag();

                // movie
                if (mode == UserTicketsMode.USER_TICKETS_MODE_REDEEMED) {
                    pos = findNextRedeemedItem(position);
                } else {
                    pos = position;
                }

                // pos is an index into the full ticket list, while position counts only the
                // visible rows.
                final CINUserTicket ticket = mTickets.get(pos);

                int seatsCount = 0;

                if (ticket.getSeats() != null) seatsCount = ticket.getSeats().size();

                viewHolder.seatsCount.setText(String.valueOf(seatsCount));
                // Counts of 10 or more get the background for two digits.
                viewHolder.seatsCount.setBackgroundResource(seatsCount > 9 ? R.drawable.my_tickets__multiple : R.drawable.my_tickets__single);
                viewHolder.title.setText(ticket.getMovie());
                // Actors
                if (ticket.getMovieBulkObject() != null) {
                    viewHolder.description.setText(ticket.getMovieBulkObject().getGenresAndActorsStringWithMaxActors(2));
                }

                viewHolder.footer.setText(getFooterString(ticket));
                if (ticket.getMovieBulkObject() != null) {
                    TicketUtil.drawTicket(mContext, ticket.getMovieBulkObject().getImageURLSmall(), viewHolder.posterImageView, R.drawable.my_tickets__mask);
                }
            }

            return rowView;
        }

        /**
         * In redeemed mode getCount returns the redeemed count, so the offset equals the number of
         * active tickets. With 5 tickets and 2 redeemed, rows 0 and 1 map to tickets 3 and 4.
         */
        private int findNextRedeemedItem(int position) {
            int activeTickets = mTickets.size() - getCount();

            return position + activeTickets;
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // In normal mode every position from the first redeemed index on counts as the
            // redeemed line. getCount leaves only one such row, so with 5 tickets and 2 redeemed
            // only position 3 reaches it.
            if ((mode == UserTicketsMode.USER_TICKETS_MODE_NORMAL) &&
                    (position >= mTickets.size() - getRedeemedCount())) {
                return ITEM_TYPE_REDEEMED_LINE;
            }

            return ITEM_TYPE_TICKET;
        }

        /**
         * Counts rows from mUserTickets and mode rather than from the list the adapter was built
         * with. With 5 tickets of which 2 are redeemed, normal mode gives 5 - 2 + 1 = 4 rows and
         * redeemed mode gives 2. With none redeemed, normal mode shows all 5 and no line.
         */
        @Override
        public int getCount() {
            int count;

            if (mode == UserTicketsMode.USER_TICKETS_MODE_NORMAL) {
                // check if we have the redeemed tickets
                if (getRedeemedCount() > 0) {
                    // active tickets + redeemed line
                    count = mUserTickets.size() - getRedeemedCount() + 1;
                } else {
                    // all active tickets
                    count = mUserTickets.size();
                }
            } else {
                // if mode is redeemed tickets, we consider only the number of redeemed tickets
                count = getRedeemedCount();
            }

            return count;
        }
    }

    /**
     * Builds the row footer as the reduced start date, a space, the start time, a comma and a
     * space, then the cinema name.
     */
    private String getFooterString(CINUserTicket userTicket) {
        String output = CINDateUtil.getTicketDateReduced(userTicket.getStartTime());
        output += " ";
        output += CINDateUtil.getTicketTime(userTicket.getStartTime());

        output += ", ";
        output += userTicket.getCinema();

        return output;
    }

    /**
     * A non-null item goes to the base handling. A null item is treated as back navigation: it
     * first leaves redeemed mode and redraws, and only pops the fragment when already in normal
     * mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionsItemSelected;

        if (item != null) {
            onOptionsItemSelected = super.onOptionsItemSelected(item);
        } else {
            // return back to active tickets and redraw the ListView elements if showing
            // the redeemed tickets mode
            if (mode == UserTicketsMode.USER_TICKETS_MODE_REDEEMED) {
                mode = UserTicketsMode.USER_TICKETS_MODE_NORMAL;

                if (mArrayAdapter != null) {
                    mArrayAdapter.notifyDataSetChanged();
                }
                CINApplication.getFragmentManager().setNewTitleOnToolbar(this);
            } else {
                // return back if redeemed ticket mode is not enabled
                CINApplication.getFragmentManager().popFragment();
            }

            // The null case is always reported as handled.
            onOptionsItemSelected = true;
        }

        return onOptionsItemSelected;
    }

    private void requestTickets() {
        // The result comes back through onTicketsReceivedFromCache, which stops the progress bar
        // and the refresh spinner.
        CINTicketsManager.getInstance().getTickets(this);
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
    public boolean deflateOptionsMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.cinema_detail_menu, menu);
        // Reuses the cinema detail menu with its info action hidden.
        menu.findItem(R.id.action_info).setVisible(false);

        return true;
    }

    @Override
    public String getTitle() {
        // mode is null before the first onCreateView, and that case falls back to the normal
        // title.
        if (mode != null) {
            if (isModeNormal()) {
                return CINResources.getStringResource(R.string.main_drawer_my_tickets);
            } else {
                return CINResources.getStringResource(R.string.layout_user_tickets_redeemed_tickets_title);
            }
        }

        return CINResources.getStringResource(R.string.main_drawer_my_tickets);
    }

    @Override
    public Integer getToolbarBackgroundColor() {

        return getResources().getColor(R.color.white);
    }

    @Override
    public Integer getToolbarIconColor() {
        return CINResources.getColorResource(R.color.black);
    }

    @Override
    public Integer getToolbarActionColor() {
        return getResources().getColor(R.color.talraro_text_color_cyan);
    }

    @Override
    public boolean hideSoftKeyboardOnInit() {
        return true;
    }

    @Override
    public void onTicketsReceivedFromCache(List<CINUserTicket> userTickets) {
        // Only a non-empty list replaces mUserTickets; the list is shown only after
        // checkBookingSummaryComplete reports the tickets complete.
        if (userTickets != null && userTickets.size() > 0) {
            mUserTickets = userTickets;

            CINTicketsManager.getInstance().checkBookingSummaryComplete(userTickets, new UserTicketsCompleteListener() {
                @Override
                public void onUserTicketsComplete() {
                    // tickets complete
                    mProgressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);

                    // create the adapter once for each list view (a turned screen makes a new one), afterwards only refresh it
                    if (mParentListView.getAdapter() == null) {
                        // recalculate active and inactive tickets
                        CINTicketsManager.getInstance().computeRedeemedActiveTickets(mUserTickets);

                        mArrayAdapter = new ListViewArrayAdapter(CINApplication.getContext(), R.layout.layout_user_tickets_cell, mUserTickets);
                        mParentListView.setAdapter(mArrayAdapter);

                    } else {
                        mArrayAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            // no tickets
            mProgressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            mParentListView.setAdapter(null);
        }
    }
}
