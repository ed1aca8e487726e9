/*
 * Shows the signed-in user's profile screen: it binds views through ButterKnife, styles the
 * toolbar and layout for e-mail or Facebook sign-in, and wires four actions (payment method,
 * forgot password, change password, sign out). While no nonce is held, onResume requests a payment
 * client token. The chosen payment method arrives either as an EventBus message handled by onEvent
 * or as the drop-in result in onActivityResult, and both paths fill the same title view. A
 * password change is checked locally against the stored hash, then sent through CINUserAPIClient,
 * whose answer returns in onResultReceived; EventBus registration and pending user API requests
 * follow onStart and onStop.
 */
package de.talraro.talraro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.braintreepayments.api.PaymentRequest;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;

import de.talraro.talraro.api.CINUserAPIClient;
import de.talraro.talraro.api.CINVolleyRequest;
import de.talraro.talraro.util.CINDialogUtil;
import de.talraro.talraro.util.CINFacebookUtil;
import de.talraro.talraro.util.CINHashUtil;
import de.talraro.talraro.util.EventBusMessages.CINDefaultMessageEvent;
import de.talraro.talraro.util.LoginUtil;
import de.talraro.talraro.util.PaymentUtil;
import de.talraro.talraro.util.preferences.SignInPreference;
import de.talraro.talraro.util.ui.CINResources;
import de.talraro.talraro.util.ui.ToolbarColorizeHelper;
import de.greenrobot.event.EventBus;

public class CINProfileActivity extends AppCompatActivity implements CINUserAPIClient.CINUserAPIClientCallback {

    /**
     * Intent extra key; any non-null string stored under it makes onCreate trigger the payment
     * action at once.
     */
    public static String SHOW_PAYMENT = "SHOW_PAYMENT";

    @Bind(R.id.activity_back_navigation_toolbar)
    Toolbar toolbar;
    @Bind(R.id.activity_profile_sign_out_button)
    TextView signOutButton;
    @Bind(R.id.activity_profile_payment_action)
    LinearLayout mPaymentAction;
    @Bind(R.id.activity_profile_forgot_password_action)
    LinearLayout mForgotPasswordAction;
    @Bind(R.id.activity_profile_change_password_action)
    LinearLayout mChangePasswordAction;
    @Bind(R.id.activity_profile_email)
    TextView email;
    @Bind(R.id.activity_profile_facebook_avatar)
    ImageView facebookAvatar;
    @Bind(R.id.activity_profile_facebook_name)
    TextView facebookName;
    @Bind(R.id.activity_profile_facebook_container)
    LinearLayout facebookContainer;
    @Bind(R.id.activity_profile_mail_container)
    LinearLayout mailContainer;
    @Bind(R.id.activity_profile_container)
    LinearLayout profileContainer;
    @Bind(R.id.activity_profile_payment_action_select)
    TextView paymentMethodTitle;

    /**
     * Payment method nonce delivered by the kPAYMENT_METHOD_RECEIVED event; while it is null,
     * every onResume requests a client token again.
     */
    private PaymentMethodNonce nonce;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Fills the @Bind fields through the generated view binder; every view used below is null
        // until this runs.
        ButterKnife.bind(this);
        email.setText(SignInPreference.getUserName());
        initToolbar();
        initView();
        initMenuActions();
        // This check must come after initMenuActions, because performClick only has an effect once
        // the payment listener is set, and even then the picker opens only if a client token has
        // already been received.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString(SHOW_PAYMENT) != null) {
            mPaymentAction.performClick();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token fetch repeats on each resume until a nonce has arrived through onEvent; on
        // error, the dialog's button closes this screen and posts the logout message.
        if (nonce == null) {
            Log.d("TAG", "get tocken");
            PaymentUtil.getClientToken(this, new ClientTokenListener() {
                @Override
                public void onClientTokenErrorReceived() {
                    CINDialogUtil.getErrorClientTokenDialog(CINProfileActivity.this, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            EventBus.getDefault().post(new CINDefaultMessageEvent("kUSER_LOGOUT_EVENT_MESSAGE", null));
                        }
                    }).show();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so onEvent is delivered only while the activity is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        // Pending Volley requests tagged USER_API_REQUEST_TAG are cancelled when the activity
        // stops.
        CINVolleyRequest.cancelRequestsWithTag("USER_API_REQUEST_TAG");
        super.onStop();
    }

    /**
     * EventBus callback; only kPAYMENT_METHOD_RECEIVED is handled, storing the nonce (which stops
     * further token fetches in onResume) and showing its label, while other messages are ignored.
     */
    public void onEvent(CINDefaultMessageEvent event) {
        if (event.getMessage().equals("kPAYMENT_METHOD_RECEIVED")) {
            nonce = (PaymentMethodNonce) event.getObject();
            setPaymentMethodTitle(nonce);
        }
    }

    /**
     * PayPal nonces show the account e-mail filled into the paypal_payment_method_template string;
     * any other nonce type shows its type label.
     */
    private void setPaymentMethodTitle(PaymentMethodNonce nonce) {
        if (nonce instanceof PayPalAccountNonce) {
            paymentMethodTitle.setText(getResources().getString(R.string.paypal_payment_method_template, ((PayPalAccountNonce) nonce).getEmail()));
        } else {
            paymentMethodTitle.setText(nonce.getTypeLabel());
        }
    }

    /**
     * Hides the default title and writes the screen title into the toolbar's own toolbar_title
     * view; the up arrow enabled here is routed to onBackPressed in onOptionsItemSelected.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).
                setText(getResources().getString(R.string.toolbar_title_registration_data));
        // Both colour arguments get the same value: the Facebook colour for Facebook sign-in, cyan
        // otherwise.
        ToolbarColorizeHelper.colorizeToolbar(toolbar,
                (CINFacebookUtil.isUserLoggedWithFacebook() ?
                        CINResources.getColorResource(R.color.talraro_text_color_facebook) :
                        CINResources.getColorResource(R.color.talraro_text_color_cyan)),
                (CINFacebookUtil.isUserLoggedWithFacebook() ?
                        CINResources.getColorResource(R.color.talraro_text_color_facebook) :
                        CINResources.getColorResource(R.color.talraro_text_color_cyan)), this);
    }

    /**
     * Only the Facebook case changes the layout: the mail block and both password actions are
     * hidden, and the avatar is loaded by Glide from the stored value with the stored name beside
     * it. For e-mail sign-in, the layout's own defaults stay.
     */
    private void initView() {
        if (CINFacebookUtil.isUserLoggedWithFacebook()) {
            mailContainer.setVisibility(View.GONE);
            facebookContainer.setVisibility(View.VISIBLE);
            signOutButton.setTextColor(CINResources.getColorResource(R.color.talraro_text_color_facebook));
            profileContainer.setBackgroundResource(R.drawable.activity_profile_container_facebook_color);
            Glide.with(this).load(SignInPreference.getFacebookAvatar()).into(facebookAvatar);
            facebookName.setText(SignInPreference.getFacebookName());
            mForgotPasswordAction.setVisibility(View.GONE);
            mChangePasswordAction.setVisibility(View.GONE);
        }
    }

    private void initMenuActions() {
        mPaymentAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping does nothing until a client token has been received; request code 1 ties
                // the drop-in result to onActivityResult.
                if (PaymentUtil.isClientTokenReceived()) {
                    PaymentRequest paymentRequest = new PaymentRequest()
                            .clientToken(SignInPreference.getClientToken());
                    startActivityForResult(paymentRequest.getIntent(CINProfileActivity.this), 1);
                }
            }
        });
        mForgotPasswordAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CINProfileActivity.this, CINForgotPasswordActivity.class);
                startActivity(intent);
            }
        });
        mChangePasswordAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CINProfileActivity.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.activity_profile_change_password_dialog_title));
                View dialogView = getLayoutInflater().inflate(R.layout.activity_profile_change_password_dialog, null);
                final EditText currentPassword = (EditText) dialogView.findViewById(R.id.activity_profile_change_password_dialog_current_password);
                final EditText newPassword = (EditText) dialogView.findViewById(R.id.activity_profile_change_password_dialog_new_password);
                alertDialogBuilder.setView(dialogView);
                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.general_ok_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Validation shows its own error dialog on failure. On success, the change
                        // is sent with the new password first and the current one second, with
                        // this activity as callback for onResultReceived.
                        if (isPasswordsValidate(currentPassword.getText().toString(), newPassword.getText().toString())) {
                            CINUserAPIClient.changePassword(newPassword.getText().toString(), currentPassword.getText().toString(), CINProfileActivity.this);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton(getResources().getString(R.string.general_cancel_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CINProfileActivity.this);
                alertDialogBuilder.setMessage(R.string.activity_profile_sign_out_dialog_message);
                // The login screen is started, local sign-in data and the Facebook session are
                // cleared, and then this activity finishes so back does not return to the profile.
                alertDialogBuilder.setPositiveButton(R.string.activity_profile_sign_out, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(CINProfileActivity.this, CINLoginDataActivity.class);
                        startActivity(intent);
                        LoginUtil.logOutUser();
                        LoginManager.getInstance().logOut();
                        finish();
                    }
                });
                alertDialogBuilder.setNegativeButton(getResources().getString(R.string.general_cancel_title), CINDialogUtil.getCancelDialogListener());
                // Not cancelable, so only the two buttons close the dialog.
                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used by the payment action. On RESULT_OK the drop-in's nonce
        // extra only updates the title, leaving the nonce field unchanged; other result codes are
        // ignored.
        if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK:
                    PaymentMethodNonce paymentMethodNonce = data.getParcelableExtra(
                            "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");
                    setPaymentMethodTitle(paymentMethodNonce);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true only when the current password, hashed with the stored user name and the salt
     * constant and then lower-cased, equals the stored hash, and the new password has at least 8
     * characters: "abc1234" (7) fails, "abc12345" (8) passes. The wrong-password check runs first,
     * so only one error dialog appears; the builder is always prepared but shown only on failure.
     */
    private boolean isPasswordsValidate(String currentPassword, String newPassword) {
        boolean valid = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error_unknown_dialog_title);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.general_ok_title), CINDialogUtil.getCancelDialogListener());
        String currentPasswordHash = CINHashUtil.computePasswordHash(currentPassword, SignInPreference.getUserName(),
                "PASSWORD_SALT_PLACEHOLDER");
        if (!currentPasswordHash.toLowerCase().equals(SignInPreference.getPasswordHash())) {
            builder.setMessage(R.string.activity_profile_change_password_dialog_incorrect);
            builder.create().show();
        } else if (newPassword.length() < 8) {
            builder.setMessage(R.string.activity_profile_change_password_dialog_too_short);
            builder.create().show();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The toolbar's up arrow is treated as back; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResultReceived(int returnCode) {
        if (returnCode == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CINProfileActivity.this);
            alertDialogBuilder.setTitle(getString(R.string.activity_profile_change_password_dialog_success_title));
            alertDialogBuilder.setMessage(getString(R.string.activity_profile_change_password_dialog_success_message));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.general_ok_title), CINDialogUtil.getCancelDialogListener());
            alertDialogBuilder.setCancelable(false);
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
            SignInPreference.savePasswordHash(SignInPreference.getTempPasswordHash());
            SignInPreference.removeTempPasswordHash();
        } else {
            SignInPreference.removeTempPasswordHash();
            AlertDialog alert = CINErrorHandler.getErrorDialog(this, returnCode);
            alert.show();
        }
    }
}
