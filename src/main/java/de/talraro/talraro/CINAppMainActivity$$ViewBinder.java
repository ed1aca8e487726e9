/*
 * Wires the main activity's drawer, toolbar, tab and view-pager views to its fields by resource
 * id, and clears them again on unbind. bind looks up each id in source through the finder,
 * requiring the view to exist, then casts it to the field's declared type. The quoted field names
 * appear only in the finder's failure messages. unbind nulls the same fifteen fields so the
 * activity no longer holds the views.
 */
package de.talraro.talraro;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The generic bound lets one binder fill fields on CINAppMainActivity or any subclass. The fields
 * it writes must be reachable from this class for these direct assignments to compile.
 */
public class CINAppMainActivity$$ViewBinder<T extends CINAppMainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is handled in two steps, fetch and then cast. A missing view and a view of the wrong
   * type are therefore reported separately, each naming the field in its message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.main_drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mToolbarTitle'");
    target.mToolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitle'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tabLayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabLayout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.main_container, "field 'mMainContainer'");
    target.mMainContainer = finder.castView(view, R.id.main_container, "field 'mMainContainer'");
    // The three drawer buttons bind to ids whose spelling must match the layout exactly, or
    // findRequiredView fails at this point.
    view = finder.findRequiredView(source, R.id.layout_activtiy_main_button_contact, "field 'mDrawerButtonContact'");
    target.mDrawerButtonContact = finder.castView(view, R.id.layout_activtiy_main_button_contact, "field 'mDrawerButtonContact'");
    view = finder.findRequiredView(source, R.id.layout_activtiy_main_button_datenschutz, "field 'mDrawerButtonDatenschutz'");
    target.mDrawerButtonDatenschutz = finder.castView(view, R.id.layout_activtiy_main_button_datenschutz, "field 'mDrawerButtonDatenschutz'");
    view = finder.findRequiredView(source, R.id.layout_activtiy_main_button_terms_and_conditions, "field 'mDrawerButtonTermsAndConditions'");
    target.mDrawerButtonTermsAndConditions = finder.castView(view, R.id.layout_activtiy_main_button_terms_and_conditions, "field 'mDrawerButtonTermsAndConditions'");
    view = finder.findRequiredView(source, R.id.drawerButtonProfile, "field 'mDrawerButtonMyProfile'");
    target.mDrawerButtonMyProfile = finder.castView(view, R.id.drawerButtonProfile, "field 'mDrawerButtonMyProfile'");
    view = finder.findRequiredView(source, R.id.drawerButtonTickets, "field 'mDrawerButtonTickets'");
    target.mDrawerButtonTickets = finder.castView(view, R.id.drawerButtonTickets, "field 'mDrawerButtonTickets'");
    // The ticket count label and its container are bound as separate fields, so each can be
    // addressed on its own.
    view = finder.findRequiredView(source, R.id.drawerTicketsCount, "field 'mDrawerTicketsCount'");
    target.mDrawerTicketsCount = finder.castView(view, R.id.drawerTicketsCount, "field 'mDrawerTicketsCount'");
    view = finder.findRequiredView(source, R.id.drawerOverview, "field 'mDrawerOverview'");
    target.mDrawerOverview = finder.castView(view, R.id.drawerOverview, "field 'mDrawerOverview'");
    view = finder.findRequiredView(source, R.id.drawerEmail, "field 'mDrawerEmail'");
    target.mDrawerEmail = finder.castView(view, R.id.drawerEmail, "field 'mDrawerEmail'");
    view = finder.findRequiredView(source, R.id.drawerTicketsCountContainer, "field 'mDrawerTicketsCountContainer'");
    target.mDrawerTicketsCountContainer = finder.castView(view, R.id.drawerTicketsCountContainer, "field 'mDrawerTicketsCountContainer'");
  }

  /**
   * Releases every view reference set in bind. Any field added to bind must also be cleared here,
   * or the activity keeps that view after unbinding.
   */
  @Override public void unbind(T target) {
    target.mDrawerLayout = null;
    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mMainContainer = null;
    target.mDrawerButtonContact = null;
    target.mDrawerButtonDatenschutz = null;
    target.mDrawerButtonTermsAndConditions = null;
    target.mDrawerButtonMyProfile = null;
    target.mDrawerButtonTickets = null;
    target.mDrawerTicketsCount = null;
    target.mDrawerOverview = null;
    target.mDrawerEmail = null;
    target.mDrawerTicketsCountContainer = null;
  }
}
