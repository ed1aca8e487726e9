/*
 * Connects the three view fields of CINUserTicketsFragment to their views in the inflated layout,
 * and clears them again. bind looks up each view by resource id as a required view, casts it to
 * the field's declared type and stores it. unbind nulls the same three fields so the fragment
 * keeps no view references once its views are gone.
 */
package de.talraro.talraro.fragments;

import android.view.View;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

public class CINUserTicketsFragment$$ViewBinder<T extends CINUserTicketsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.user_tickets_fragment_fragment_progressbar, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.user_tickets_fragment_fragment_progressbar, "field 'mProgressBar'");
        view = finder.findRequiredView(source, R.id.user_tickets_fragment_listlayout, "field 'mParentListView'");
        target.mParentListView = finder.castView(view, R.id.user_tickets_fragment_listlayout, "field 'mParentListView'");
        view = finder.findRequiredView(source, R.id.swipeRefreshLayoutUserTickets, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayoutUserTickets, "field 'swipeRefreshLayout'");
    }

    @Override
    public void unbind(T target) {
        target.mProgressBar = null;
        target.mParentListView = null;
        target.swipeRefreshLayout = null;
    }
}
