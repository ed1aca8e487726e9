/*
 * Fills the five widget fields of a ticket row's ViewHolder from a row view, and clears them in
 * unbind. The ViewHolder constructor calls ButterKnife.bind with the row view as source, so the
 * lookups run once when a row is inflated. The holder is then reused through the row's tag each
 * time the list recycles that row.
 */
package de.talraro.talraro.fragments;

import android.view.View;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

public class CINUserTicketsFragment$ListViewArrayAdapter$ViewHolder$$ViewBinder<T extends CINUserTicketsFragment.ListViewArrayAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required, so a row layout missing any of these ids fails here when the
        // row is bound rather than later in getView. The quoted field name is only used to
        // describe that failure.
        view = finder.findRequiredView(source, R.id.layout_ticket_cell_title, "field 'title'");
        target.title = finder.castView(view, R.id.layout_ticket_cell_title, "field 'title'");
        view = finder.findRequiredView(source, R.id.layout_ticket_cell_description, "field 'description'");
        target.description = finder.castView(view, R.id.layout_ticket_cell_description, "field 'description'");
        view = finder.findRequiredView(source, R.id.layout_ticket_cell_footer, "field 'footer'");
        target.footer = finder.castView(view, R.id.layout_ticket_cell_footer, "field 'footer'");
        view = finder.findRequiredView(source, R.id.layout_ticket_cell_image, "field 'posterImageView'");
        target.posterImageView = finder.castView(view, R.id.layout_ticket_cell_image, "field 'posterImageView'");
        view = finder.findRequiredView(source, R.id.layout_ticket_cell_seats, "field 'seatsCount'");
        target.seatsCount = finder.castView(view, R.id.layout_ticket_cell_seats, "field 'seatsCount'");
    }

    @Override
    public void unbind(T target) {
        target.title = null;
        target.description = null;
        target.footer = null;
        target.posterImageView = null;
        target.seatsCount = null;
    }
}
