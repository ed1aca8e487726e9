/*
 * Connects a CINCinemaTicketsFragment to its layout: bind looks up thirteen views by id, casts
 * each to the type of its field and stores it on the target, and unbind sets the same thirteen
 * fields back to null. bind has to run before the fragment reads any of these fields, and after
 * unbind the target holds no reference to the views it was given.
 */
package de.talraro.talraro.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

/**
 * Binds and unbinds the views of a CINCinemaTicketsFragment.
 */
public class CINCinemaTicketsFragment$$ViewBinder<T extends de.talraro.talraro.fragments.CINCinemaTicketsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup first calls findRequiredView, which fails with the quoted field description if the
   * id is absent from the source. It then calls castView, which converts the found View to the
   * field's declared type, such as ImageView or ViewPager, and names the same field if the types
   * do not match. The pairs are independent of each other, so their order does not matter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_tickets_big_poster_image_view, "field 'mIvMoviePoster'");
    target.mIvMoviePoster = finder.castView(view, R.id.layout_tickets_big_poster_image_view, "field 'mIvMoviePoster'");
    view = finder.findRequiredView(source, R.id.layout_tickets_info_icon_age, "field 'mIvAgeIcon'");
    target.mIvAgeIcon = finder.castView(view, R.id.layout_tickets_info_icon_age, "field 'mIvAgeIcon'");
    view = finder.findRequiredView(source, R.id.layout_tickets_info_icon_type_3d, "field 'mIvType3dIcon'");
    target.mIvType3dIcon = finder.castView(view, R.id.layout_tickets_info_icon_type_3d, "field 'mIvType3dIcon'");
    view = finder.findRequiredView(source, R.id.layout_tickets_info_icon_type_omu, "field 'mIvTypeOMUIcon'");
    target.mIvTypeOMUIcon = finder.castView(view, R.id.layout_tickets_info_icon_type_omu, "field 'mIvTypeOMUIcon'");
    view = finder.findRequiredView(source, R.id.layout_tickets_info_icon_type_ov, "field 'mIvTypeOVIcon'");
    target.mIvTypeOVIcon = finder.castView(view, R.id.layout_tickets_info_icon_type_ov, "field 'mIvTypeOVIcon'");
    view = finder.findRequiredView(source, R.id.layout_tickets_cinema_name, "field 'mTvCinemaName'");
    target.mTvCinemaName = finder.castView(view, R.id.layout_tickets_cinema_name, "field 'mTvCinemaName'");
    view = finder.findRequiredView(source, R.id.layout_tickets_icon_ticket_info, "field 'mButtonTicketInfo'");
    target.mButtonTicketInfo = finder.castView(view, R.id.layout_tickets_icon_ticket_info, "field 'mButtonTicketInfo'");
    view = finder.findRequiredView(source, R.id.layout_tickets_big_poster_image_view_playbutton, "field 'mButtonPlayVideo'");
    target.mButtonPlayVideo = finder.castView(view, R.id.layout_tickets_big_poster_image_view_playbutton, "field 'mButtonPlayVideo'");
    view = finder.findRequiredView(source, R.id.layout_tickets_viewPagerDate, "field 'mViewPagerDate'");
    target.mViewPagerDate = finder.castView(view, R.id.layout_tickets_viewPagerDate, "field 'mViewPagerDate'");
    view = finder.findRequiredView(source, R.id.layout_tickets_viewPagerTime, "field 'mViewPagerTime'");
    target.mViewPagerTime = finder.castView(view, R.id.layout_tickets_viewPagerTime, "field 'mViewPagerTime'");
    // mTopDivider is declared as a plain View, so the found view is stored directly without a
    // castView step.
    view = finder.findRequiredView(source, R.id.layout_cinema_detail_top_divider, "field 'mTopDivider'");
    target.mTopDivider = view;
    view = finder.findRequiredView(source, R.id.layout_tickets_bottom_inforow_tickets, "field 'bookTickets'");
    target.bookTickets = finder.castView(view, R.id.layout_tickets_bottom_inforow_tickets, "field 'bookTickets'");
    view = finder.findRequiredView(source, R.id.layout_tickets_buy_text, "field 'bookTicketText'");
    target.bookTicketText = finder.castView(view, R.id.layout_tickets_buy_text, "field 'bookTicketText'");
  }

  /**
   * Clears exactly the fields that bind filled, in the same order, so the fragment no longer keeps
   * views from the layout it was bound to. After this, any read of these fields sees null.
   */
  @Override public void unbind(T target) {
    target.mIvMoviePoster = null;
    target.mIvAgeIcon = null;
    target.mIvType3dIcon = null;
    target.mIvTypeOMUIcon = null;
    target.mIvTypeOVIcon = null;
    target.mTvCinemaName = null;
    target.mButtonTicketInfo = null;
    target.mButtonPlayVideo = null;
    target.mViewPagerDate = null;
    target.mViewPagerTime = null;
    target.mTopDivider = null;
    target.bookTickets = null;
    target.bookTicketText = null;
  }
}
