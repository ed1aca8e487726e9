/*
 * Connects the views in the map fragment's layout to the matching fields of a CINMapFragment, so
 * the fragment can use them directly. The fragment's onCreateView calls ButterKnife.bind(this, v)
 * after inflating, and that call reaches bind here with the inflated view as source. bind looks up
 * each id through the Finder and casts the result to the field's declared type before storing it.
 * unbind sets the same seventeen fields back to null, so the target stops holding views. The two
 * methods must stay in step: a field added to one belongs in the other.
 */
package de.talraro.talraro.fragments;

import android.view.View;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

public class CINMapFragment$$ViewBinder<T extends CINMapFragment> implements ButterKnife.ViewBinder<T> {

  /**
   * Works through one view at a time: findRequiredView looks up the id inside source, then
   * castView converts the plain View to the field's type. The quoted text names the field, so that
   * a missing id or wrong view type can be traced back to it. Because every lookup is required, a
   * layout lacking any of these ids makes binding fail rather than leave a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_selected_movie_cell, "field 'mSelectedMovieCell'");
    target.mSelectedMovieCell = finder.castView(view, R.id.layout_selected_movie_cell, "field 'mSelectedMovieCell'");
    view = finder.findRequiredView(source, R.id.layout_selected_movie_cell_thumbnail, "field 'mSelectedMovieCellThumbnail'");
    target.mSelectedMovieCellThumbnail = finder.castView(view, R.id.layout_selected_movie_cell_thumbnail, "field 'mSelectedMovieCellThumbnail'");
    view = finder.findRequiredView(source, R.id.layout_selected_movie_cell_title, "field 'mSelectedMovieCellTextViewTitle'");
    target.mSelectedMovieCellTextViewTitle = finder.castView(view, R.id.layout_selected_movie_cell_title, "field 'mSelectedMovieCellTextViewTitle'");
    view = finder.findRequiredView(source, R.id.layout_selected_movie_cell_description, "field 'mSelectedMovieCellTextViewDescription'");
    target.mSelectedMovieCellTextViewDescription = finder.castView(view, R.id.layout_selected_movie_cell_description, "field 'mSelectedMovieCellTextViewDescription'");
    view = finder.findRequiredView(source, R.id.layout_selected_movie_cell_cinemas, "field 'mSelectedMovieCellTextViewCinemas'");
    target.mSelectedMovieCellTextViewCinemas = finder.castView(view, R.id.layout_selected_movie_cell_cinemas, "field 'mSelectedMovieCellTextViewCinemas'");
    // The indicator id is stored in mSelectedMovieCellCloseButton, which the fragment wires to
    // clear the selected movie.
    view = finder.findRequiredView(source, R.id.layout_selected_movie_cell_indicator, "field 'mSelectedMovieCellCloseButton'");
    target.mSelectedMovieCellCloseButton = finder.castView(view, R.id.layout_selected_movie_cell_indicator, "field 'mSelectedMovieCellCloseButton'");
    view = finder.findRequiredView(source, R.id.layout_selected_movie_cell_icon_3d, "field 'mSelectedMovieType3D'");
    target.mSelectedMovieType3D = finder.castView(view, R.id.layout_selected_movie_cell_icon_3d, "field 'mSelectedMovieType3D'");
    view = finder.findRequiredView(source, R.id.layout_selected_movie_cell_icon_omu, "field 'mSelectedMovieTypeOmu'");
    target.mSelectedMovieTypeOmu = finder.castView(view, R.id.layout_selected_movie_cell_icon_omu, "field 'mSelectedMovieTypeOmu'");
    view = finder.findRequiredView(source, R.id.layout_selected_movie_cell_icon_ov, "field 'mSelectedMovieTypeOv'");
    target.mSelectedMovieTypeOv = finder.castView(view, R.id.layout_selected_movie_cell_icon_ov, "field 'mSelectedMovieTypeOv'");
    // This view and the next three belong to the no-location-service overlay and the filter bar;
    // the fragment toggles their visibility and enabled state.
    view = finder.findRequiredView(source, R.id.layout_mapview_blurry_background, "field 'mBlurryImageView'");
    target.mBlurryImageView = finder.castView(view, R.id.layout_mapview_blurry_background, "field 'mBlurryImageView'");
    view = finder.findRequiredView(source, R.id.layout_mapview_find_cinemas_button, "field 'mTvFindCinemasButton'");
    target.mTvFindCinemasButton = finder.castView(view, R.id.layout_mapview_find_cinemas_button, "field 'mTvFindCinemasButton'");
    view = finder.findRequiredView(source, R.id.layout_mapview_deactivated_location_service_container, "field 'mDeactivatedContainer'");
    target.mDeactivatedContainer = finder.castView(view, R.id.layout_mapview_deactivated_location_service_container, "field 'mDeactivatedContainer'");
    view = finder.findRequiredView(source, R.id.layout_mapview_fragment_tickets_cinemas_filter, "field 'mTicketsFilter'");
    target.mTicketsFilter = finder.castView(view, R.id.layout_mapview_fragment_tickets_cinemas_filter, "field 'mTicketsFilter'");
    view = finder.findRequiredView(source, R.id.layout_mapview_fragment_all_cinemas_filter, "field 'mAllCinemasFilter'");
    target.mAllCinemasFilter = finder.castView(view, R.id.layout_mapview_fragment_all_cinemas_filter, "field 'mAllCinemasFilter'");
    view = finder.findRequiredView(source, R.id.layout_map_filter, "field 'mMapFilters'");
    target.mMapFilters = finder.castView(view, R.id.layout_map_filter, "field 'mMapFilters'");
    // The tickets container and its count text are shown or hidden together by the fragment when
    // ticket counts arrive.
    view = finder.findRequiredView(source, R.id.layout_mapview_fragment_tickets_container, "field 'activeTicketsContainer'");
    target.activeTicketsContainer = finder.castView(view, R.id.layout_mapview_fragment_tickets_container, "field 'activeTicketsContainer'");
    view = finder.findRequiredView(source, R.id.layout_mapview_fragment_tickets_count, "field 'activeTicketsCount'");
    target.activeTicketsCount = finder.castView(view, R.id.layout_mapview_fragment_tickets_count, "field 'activeTicketsCount'");
  }

  /**
   * Clears exactly the fields that bind set, leaving every one null. Any fragment code that
   * touches them after this runs would meet null references.
   */
  @Override public void unbind(T target) {
    target.mSelectedMovieCell = null;
    target.mSelectedMovieCellThumbnail = null;
    target.mSelectedMovieCellTextViewTitle = null;
    target.mSelectedMovieCellTextViewDescription = null;
    target.mSelectedMovieCellTextViewCinemas = null;
    target.mSelectedMovieCellCloseButton = null;
    target.mSelectedMovieType3D = null;
    target.mSelectedMovieTypeOmu = null;
    target.mSelectedMovieTypeOv = null;
    target.mBlurryImageView = null;
    target.mTvFindCinemasButton = null;
    target.mDeactivatedContainer = null;
    target.mTicketsFilter = null;
    target.mAllCinemasFilter = null;
    target.mMapFilters = null;
    target.activeTicketsContainer = null;
    target.activeTicketsCount = null;
  }
}
