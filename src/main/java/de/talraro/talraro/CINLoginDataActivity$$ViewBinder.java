/*
 * Binds each view field of CINLoginDataActivity to its layout view by resource id and clears those
 * fields again in unbind. bind looks up each view with findRequiredView, which fails on a missing
 * id, and then casts it to the field's type with castView. The quoted field name is only the
 * description used in such failures. The fields set in bind and the fields nulled in unbind must
 * stay the same list, or a view reference will outlive the binding.
 */
package de.talraro.talraro;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.facebook.login.widget.LoginButton;

public class CINLoginDataActivity$$ViewBinder<T extends CINLoginDataActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps, a required lookup in source and then a cast keyed by the same id,
   * so the id and field type must match the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The reused local view holds only the latest lookup; each result is immediately stored into
    // its target field.
    view = finder.findRequiredView(source, R.id.activity_back_navigation_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.activity_back_navigation_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.activity_login_data_create_new_account_action, "field 'mCreateAcoountAction'");
    target.mCreateAcoountAction = finder.castView(view, R.id.activity_login_data_create_new_account_action, "field 'mCreateAcoountAction'");
    view = finder.findRequiredView(source, R.id.activity_login_data_forgot_password_action, "field 'mForgotPasswordAction'");
    target.mForgotPasswordAction = finder.castView(view, R.id.activity_login_data_forgot_password_action, "field 'mForgotPasswordAction'");
    view = finder.findRequiredView(source, R.id.activity_login_data_terms_and_conditions_action, "field 'mTermsAndConditionsAction'");
    target.mTermsAndConditionsAction = finder.castView(view, R.id.activity_login_data_terms_and_conditions_action, "field 'mTermsAndConditionsAction'");
    view = finder.findRequiredView(source, R.id.activity_login_data_privacy_policy_action, "field 'mPrivacyPolicyAction'");
    target.mPrivacyPolicyAction = finder.castView(view, R.id.activity_login_data_privacy_policy_action, "field 'mPrivacyPolicyAction'");
    view = finder.findRequiredView(source, R.id.activity_login_data_sign_in_button, "field 'signInButton'");
    target.signInButton = finder.castView(view, R.id.activity_login_data_sign_in_button, "field 'signInButton'");
    view = finder.findRequiredView(source, R.id.activity_login_data_email, "field 'email'");
    target.email = finder.castView(view, R.id.activity_login_data_email, "field 'email'");
    view = finder.findRequiredView(source, R.id.activity_login_data_password, "field 'password'");
    target.password = finder.castView(view, R.id.activity_login_data_password, "field 'password'");
    view = finder.findRequiredView(source, R.id.layout_activity_login_data_login_button_facebook, "field 'facebookLoginButton'");
    target.facebookLoginButton = finder.castView(view, R.id.layout_activity_login_data_login_button_facebook, "field 'facebookLoginButton'");
    view = finder.findRequiredView(source, R.id.activity_facebook_login_button_custom, "field 'facebookLoginButtonCustom'");
    target.facebookLoginButtonCustom = finder.castView(view, R.id.activity_facebook_login_button_custom, "field 'facebookLoginButtonCustom'");
  }

  /**
   * Nulling every field drops the view references, so the activity keeps no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.mCreateAcoountAction = null;
    target.mForgotPasswordAction = null;
    target.mTermsAndConditionsAction = null;
    target.mPrivacyPolicyAction = null;
    target.signInButton = null;
    target.email = null;
    target.password = null;
    target.facebookLoginButton = null;
    target.facebookLoginButtonCustom = null;
  }
}
