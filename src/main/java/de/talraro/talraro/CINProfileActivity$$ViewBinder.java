/*
 * ButterKnife binder for CINProfileActivity: bind looks up each @Bind view by id in the source,
 * casts it to the field's type and assigns it to the activity, and unbind clears the same twelve
 * fields. ButterKnife.bind(this) in onCreate reaches this class, so it must stay in step with the
 * activity's annotated fields and the ids in the activity_profile layout.
 */
package de.talraro.talraro;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CINProfileActivity$$ViewBinder<T extends CINProfileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given field description when the id is absent, so a view
   * removed from the layout shows up at binding time rather than as a later null. castView reports
   * the same description when the view has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each view is found and then cast and stored before the
    // next one.
    View view;
    view = finder.findRequiredView(source, R.id.activity_back_navigation_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.activity_back_navigation_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.activity_profile_sign_out_button, "field 'signOutButton'");
    target.signOutButton = finder.castView(view, R.id.activity_profile_sign_out_button, "field 'signOutButton'");
    view = finder.findRequiredView(source, R.id.activity_profile_payment_action, "field 'mPaymentAction'");
    target.mPaymentAction = finder.castView(view, R.id.activity_profile_payment_action, "field 'mPaymentAction'");
    view = finder.findRequiredView(source, R.id.activity_profile_forgot_password_action, "field 'mForgotPasswordAction'");
    target.mForgotPasswordAction = finder.castView(view, R.id.activity_profile_forgot_password_action, "field 'mForgotPasswordAction'");
    view = finder.findRequiredView(source, R.id.activity_profile_change_password_action, "field 'mChangePasswordAction'");
    target.mChangePasswordAction = finder.castView(view, R.id.activity_profile_change_password_action, "field 'mChangePasswordAction'");
    view = finder.findRequiredView(source, R.id.activity_profile_email, "field 'email'");
    target.email = finder.castView(view, R.id.activity_profile_email, "field 'email'");
    view = finder.findRequiredView(source, R.id.activity_profile_facebook_avatar, "field 'facebookAvatar'");
    target.facebookAvatar = finder.castView(view, R.id.activity_profile_facebook_avatar, "field 'facebookAvatar'");
    view = finder.findRequiredView(source, R.id.activity_profile_facebook_name, "field 'facebookName'");
    target.facebookName = finder.castView(view, R.id.activity_profile_facebook_name, "field 'facebookName'");
    view = finder.findRequiredView(source, R.id.activity_profile_facebook_container, "field 'facebookContainer'");
    target.facebookContainer = finder.castView(view, R.id.activity_profile_facebook_container, "field 'facebookContainer'");
    view = finder.findRequiredView(source, R.id.activity_profile_mail_container, "field 'mailContainer'");
    target.mailContainer = finder.castView(view, R.id.activity_profile_mail_container, "field 'mailContainer'");
    view = finder.findRequiredView(source, R.id.activity_profile_container, "field 'profileContainer'");
    target.profileContainer = finder.castView(view, R.id.activity_profile_container, "field 'profileContainer'");
    view = finder.findRequiredView(source, R.id.activity_profile_payment_action_select, "field 'paymentMethodTitle'");
    target.paymentMethodTitle = finder.castView(view, R.id.activity_profile_payment_action_select, "field 'paymentMethodTitle'");
  }

  /**
   * Sets every bound field to null so the activity no longer holds its views; none of them may be
   * used after this call.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.signOutButton = null;
    target.mPaymentAction = null;
    target.mForgotPasswordAction = null;
    target.mChangePasswordAction = null;
    target.email = null;
    target.facebookAvatar = null;
    target.facebookName = null;
    target.facebookContainer = null;
    target.mailContainer = null;
    target.profileContainer = null;
    target.paymentMethodTitle = null;
  }
}
