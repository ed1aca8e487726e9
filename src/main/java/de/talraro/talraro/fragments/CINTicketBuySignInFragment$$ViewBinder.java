/*
 * Connects the sign-in fragment's annotated view fields to the views of its inflated layout and
 * later drops those references. bind looks up each id in the source view, casts the view to the
 * field's declared type and assigns it to the target; unbind sets the same sixteen fields back to
 * null. The fragment has to call bind before it touches any of these fields. When a view is added
 * or removed, bind and unbind must be changed together so the two sets of fields stay the same.
 */
package de.talraro.talraro.fragments;

import android.view.View;

import butterknife.ButterKnife;

import de.talraro.talraro.R;

/**
 * The type parameter lets the same binder serve subclasses of the fragment, since it only writes
 * the fields that the fragment declares.
 */
public class CINTicketBuySignInFragment$$ViewBinder<T extends CINTicketBuySignInFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A single local is reused for every lookup; each value is held only long enough to be
        // cast and stored.
        View view;
        // findRequiredView fails with an error that includes the quoted field description when the
        // id is not present under source, so every one of these views must exist in the inflated
        // layout.
        view = finder.findRequiredView(source, R.id.layout_ticket_buy_sign_in_fragment_background_image_view, "field 'bluredBackground'");
        // castView converts the found view to the field's declared type, here an ImageView; a
        // layout view of another type makes the bind fail with the same description.
        target.bluredBackground = finder.castView(view, R.id.layout_ticket_buy_sign_in_fragment_background_image_view, "field 'bluredBackground'");
        view = finder.findRequiredView(source, R.id.layout_ticket_buy_sign_in_sign_in, "field 'loginButton'");
        target.loginButton = finder.castView(view, R.id.layout_ticket_buy_sign_in_sign_in, "field 'loginButton'");
        view = finder.findRequiredView(source, R.id.layout_ticket_buy_sign_in_sign_up, "field 'signUpButton'");
        target.signUpButton = finder.castView(view, R.id.layout_ticket_buy_sign_in_sign_up, "field 'signUpButton'");
        view = finder.findRequiredView(source, R.id.layout_ticket_buy_sign_in_email_field, "field 'emailField'");
        target.emailField = finder.castView(view, R.id.layout_ticket_buy_sign_in_email_field, "field 'emailField'");
        view = finder.findRequiredView(source, R.id.layout_ticket_buy_sign_in_password_field, "field 'passwordField'");
        target.passwordField = finder.castView(view, R.id.layout_ticket_buy_sign_in_password_field, "field 'passwordField'");
        view = finder.findRequiredView(source, R.id.layout_user_ticket_buy_sign_in_sign_up_container, "field 'signUpContainer'");
        target.signUpContainer = finder.castView(view, R.id.layout_user_ticket_buy_sign_in_sign_up_container, "field 'signUpContainer'");
        view = finder.findRequiredView(source, R.id.layout_ticket_buy_sign_in_footer_send_button, "field 'sendButton'");
        target.sendButton = finder.castView(view, R.id.layout_ticket_buy_sign_in_footer_send_button, "field 'sendButton'");
        view = finder.findRequiredView(source, R.id.layout_user_ticket_buy_sign_in_footer_agb_switch, "field 'agbSwitch'");
        target.agbSwitch = finder.castView(view, R.id.layout_user_ticket_buy_sign_in_footer_agb_switch, "field 'agbSwitch'");
        view = finder.findRequiredView(source, R.id.layout_user_ticket_buy_sign_in_footer_privacy_switch, "field 'privacySwitch'");
        target.privacySwitch = finder.castView(view, R.id.layout_user_ticket_buy_sign_in_footer_privacy_switch, "field 'privacySwitch'");
        view = finder.findRequiredView(source, R.id.layout_user_ticket_buy_sign_in_footer_agb, "field 'agbAction'");
        target.agbAction = finder.castView(view, R.id.layout_user_ticket_buy_sign_in_footer_agb, "field 'agbAction'");
        view = finder.findRequiredView(source, R.id.layout_user_ticket_buy_sign_in_footer_privacy, "field 'privacyAction'");
        target.privacyAction = finder.castView(view, R.id.layout_user_ticket_buy_sign_in_footer_privacy, "field 'privacyAction'");
        view = finder.findRequiredView(source, R.id.layout_ticket_buy_sign_in_fragment_facebook_button_custom, "field 'facebookButtonCustom'");
        target.facebookButtonCustom = finder.castView(view, R.id.layout_ticket_buy_sign_in_fragment_facebook_button_custom, "field 'facebookButtonCustom'");
        // The Facebook LoginButton is bound like the other views; the fragment triggers it through
        // the custom layout bound just above.
        view = finder.findRequiredView(source, R.id.layout_tickets_facebook_button, "field 'facebookButton'");
        target.facebookButton = finder.castView(view, R.id.layout_tickets_facebook_button, "field 'facebookButton'");
        view = finder.findRequiredView(source, R.id.layout_ticket_buy_sign_in_fragment_email_variant_title, "field 'emailVariantTitleView'");
        target.emailVariantTitleView = finder.castView(view, R.id.layout_ticket_buy_sign_in_fragment_email_variant_title, "field 'emailVariantTitleView'");
        view = finder.findRequiredView(source, R.id.layout_ticket_buy_no_account_title, "field 'noAccountTitleView'");
        target.noAccountTitleView = finder.castView(view, R.id.layout_ticket_buy_no_account_title, "field 'noAccountTitleView'");
        view = finder.findRequiredView(source, R.id.user_tickets_buy_sign_in_progress, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.user_tickets_buy_sign_in_progress, "field 'progressBar'");
    }

    @Override
    public void unbind(final T target) {
        // Clearing every field releases the view hierarchy, so the fragment does not keep views
        // after they are destroyed; after this call any access to these fields sees null.
        target.bluredBackground = null;
        target.loginButton = null;
        target.signUpButton = null;
        target.emailField = null;
        target.passwordField = null;
        target.signUpContainer = null;
        target.sendButton = null;
        target.agbSwitch = null;
        target.privacySwitch = null;
        target.agbAction = null;
        target.privacyAction = null;
        target.facebookButtonCustom = null;
        target.facebookButton = null;
        target.emailVariantTitleView = null;
        target.noAccountTitleView = null;
        target.progressBar = null;
    }
}
