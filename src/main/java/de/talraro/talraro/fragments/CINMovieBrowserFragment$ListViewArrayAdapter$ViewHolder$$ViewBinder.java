/*
 * Connects the views of one movie-browser list cell to the fields of its view holder and releases
 * them again. bind looks up each of seven ids in the source view and stores the cast result in the
 * matching holder field. unbind clears the same seven fields, so the two methods must name the
 * same fields.
 */
package de.talraro.talraro.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

public class CINMovieBrowserFragment$ListViewArrayAdapter$ViewHolder$$ViewBinder<T extends CINMovieBrowserFragment.ListViewArrayAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required. findRequiredView throws an exception that quotes the field
     * description when the id is missing from source. castView throws the same way when the found
     * view does not match the field's type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.layout_moviebrowser_cell_thumbnail, "field 'ivThumbnail'");
        target.ivThumbnail = finder.castView(view, R.id.layout_moviebrowser_cell_thumbnail, "field 'ivThumbnail'");
        view = finder.findRequiredView(source, R.id.layout_moviebrowser_cell_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.layout_moviebrowser_cell_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.layout_moviebrowser_cell_description, "field 'tvDescription'");
        target.tvDescription = finder.castView(view, R.id.layout_moviebrowser_cell_description, "field 'tvDescription'");
        view = finder.findRequiredView(source, R.id.layout_moviebrowser_cell_footer, "field 'tvCinemas'");
        target.tvCinemas = finder.castView(view, R.id.layout_moviebrowser_cell_footer, "field 'tvCinemas'");
        view = finder.findRequiredView(source, R.id.layout_moviebrowser_cell_icon_3d, "field 'ivType3D'");
        target.ivType3D = finder.castView(view, R.id.layout_moviebrowser_cell_icon_3d, "field 'ivType3D'");
        view = finder.findRequiredView(source, R.id.layout_moviebrowser_cell_icon_omu, "field 'ivTypeOmu'");
        target.ivTypeOmu = finder.castView(view, R.id.layout_moviebrowser_cell_icon_omu, "field 'ivTypeOmu'");
        view = finder.findRequiredView(source, R.id.layout_moviebrowser_cell_icon_ov, "field 'ivTypeOv'");
        target.ivTypeOv = finder.castView(view, R.id.layout_moviebrowser_cell_icon_ov, "field 'ivTypeOv'");
    }

    /**
     * Nulling the fields drops the holder's references to the cell's views, so the holder must be
     * bound again before its fields are used.
     */
    @Override
    public void unbind(T target) {
        target.ivThumbnail = null;
        target.tvTitle = null;
        target.tvDescription = null;
        target.tvCinemas = null;
        target.ivType3D = null;
        target.ivTypeOmu = null;
        target.ivTypeOv = null;
    }
}
