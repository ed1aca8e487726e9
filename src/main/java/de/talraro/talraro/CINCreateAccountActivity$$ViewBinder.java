package de.talraro.talraro;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CINCreateAccountActivity$$ViewBinder<T extends CINCreateAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_back_navigation_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.activity_back_navigation_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.activity_create_new_account_terms, "field 'termsAction'");
    target.termsAction = finder.castView(view, R.id.activity_create_new_account_terms, "field 'termsAction'");
    view = finder.findRequiredView(source, R.id.activity_create_new_account_privacy, "field 'privacyAction'");
    target.privacyAction = finder.castView(view, R.id.activity_create_new_account_privacy, "field 'privacyAction'");
    view = finder.findRequiredView(source, R.id.activity_create_new_account_cancel_button, "field 'cancelBtn'");
    target.cancelBtn = finder.castView(view, R.id.activity_create_new_account_cancel_button, "field 'cancelBtn'");
    view = finder.findRequiredView(source, R.id.activity_create_new_account_send_button, "field 'sendBtn'");
    target.sendBtn = finder.castView(view, R.id.activity_create_new_account_send_button, "field 'sendBtn'");
    view = finder.findRequiredView(source, R.id.activity_create_new_account_email, "field 'email'");
    target.email = finder.castView(view, R.id.activity_create_new_account_email, "field 'email'");
    view = finder.findRequiredView(source, R.id.activity_create_new_account_password, "field 'password'");
    target.password = finder.castView(view, R.id.activity_create_new_account_password, "field 'password'");
    view = finder.findRequiredView(source, R.id.activity_create_new_account_terms_switch, "field 'termsSwitch'");
    target.termsSwitch = finder.castView(view, R.id.activity_create_new_account_terms_switch, "field 'termsSwitch'");
    view = finder.findRequiredView(source, R.id.activity_create_new_account_privacy_switch, "field 'privacySwitch'");
    target.privacySwitch = finder.castView(view, R.id.activity_create_new_account_privacy_switch, "field 'privacySwitch'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.termsAction = null;
    target.privacyAction = null;
    target.cancelBtn = null;
    target.sendBtn = null;
    target.email = null;
    target.password = null;
    target.termsSwitch = null;
    target.privacySwitch = null;
  }
}
