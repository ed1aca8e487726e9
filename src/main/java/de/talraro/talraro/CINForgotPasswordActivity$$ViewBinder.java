/*
 * Fills and clears the four view fields of CINForgotPasswordActivity by resource id. bind looks up
 * each view, failing with the given field description when it is absent, and casts it to the
 * field's type. unbind sets the fields back to null so the activity no longer holds the views.
 */
package de.talraro.talraro;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CINForgotPasswordActivity$$ViewBinder<T extends de.talraro.talraro.CINForgotPasswordActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Assigning the fields directly works only because the activity declares them package-visible,
     * not private.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.activity_back_navigation_toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.activity_back_navigation_toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.activity_forgot_password_cancel_button, "field 'cancelBtn'");
        target.cancelBtn = finder.castView(view, R.id.activity_forgot_password_cancel_button, "field 'cancelBtn'");
        view = finder.findRequiredView(source, R.id.activity_forgot_password_reset_password, "field 'resetPasswordBtn'");
        target.resetPasswordBtn = finder.castView(view, R.id.activity_forgot_password_reset_password, "field 'resetPasswordBtn'");
        view = finder.findRequiredView(source, R.id.activity_forgot_password_email, "field 'mEmail'");
        target.mEmail = finder.castView(view, R.id.activity_forgot_password_email, "field 'mEmail'");
    }

    @Override public void unbind(T target) {
        target.mToolbar = null;
        target.cancelBtn = null;
        target.resetPasswordBtn = null;
        target.mEmail = null;
    }
}
