/*
 * Screen where a user signs up with an email and password after turning on the terms and privacy
 * switches. Text watchers on both fields keep the send button enabled only while both are
 * non-empty. Pressing send checks all four conditions and either calls CINUserAPIClient.signUpUser
 * or shows a conditions dialog. The API client reports back through onResultReceived: code 0 shows
 * a success dialog that opens the profile screen and posts an account-created event, and any other
 * code clears stored authorization data and shows the matching error dialog. The terms and privacy
 * rows open CINWebViewActivity with a URL and a title.
 */
package de.talraro.talraro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.talraro.talraro.api.CINUserAPIClient;
import de.talraro.talraro.api.CINVolleyRequest;
import de.talraro.talraro.util.CINAndroidUtil;
import de.talraro.talraro.util.CINDialogUtil;
import de.talraro.talraro.util.EventBusMessages.CINDefaultMessageEvent;
import de.talraro.talraro.util.preferences.SignInPreference;
import de.talraro.talraro.util.ui.ToolbarColorizeHelper;
import de.greenrobot.event.EventBus;

/**
 * The activity acts as its own TextWatcher for both input fields and as the sign-up callback, so
 * the same instance receives keystrokes and the server result.
 */
public class CINCreateAccountActivity extends AppCompatActivity implements TextWatcher,
        CINUserAPIClient.CINUserAPIClientCallback {

    @Bind(R.id.activity_back_navigation_toolbar) Toolbar toolbar;
    @Bind(R.id.activity_create_new_account_terms) LinearLayout termsAction;
    @Bind(R.id.activity_create_new_account_privacy) LinearLayout privacyAction;
    @Bind(R.id.activity_create_new_account_cancel_button) TextView cancelBtn;
    @Bind(R.id.activity_create_new_account_send_button) Button sendBtn;
    @Bind(R.id.activity_create_new_account_email) EditText email;
    @Bind(R.id.activity_create_new_account_password) EditText password;
    @Bind(R.id.activity_create_new_account_terms_switch) SwitchCompat termsSwitch;
    @Bind(R.id.activity_create_new_account_privacy_switch) SwitchCompat privacySwitch;

    private AlertDialog.Builder alertDialogBuilder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_account);
        // This must run before initToolbar and initMenuActions, because both read the bound view
        // fields, which are null until binding.
        ButterKnife.bind(this);

        alertDialogBuilder = new AlertDialog.Builder(this);

        initToolbar();
        initMenuActions();
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar's own title is hidden and the text is placed in the custom toolbar_title
        // view inside the toolbar instead. The icons are then tinted cyan.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).
                setText(getResources().getString(R.string.toolbar_title_create_new_account));
        ToolbarColorizeHelper
                .colorizeToolbar( toolbar, getResources().getColor(R.color.talraro_text_color_cyan),
                        getResources().getColor(R.color.talraro_text_color_cyan), this );
    }

    private void initMenuActions() {
        email.addTextChangedListener(this);
        password.addTextChangedListener(this);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel simply closes the screen without contacting the server.
                finish();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button can be enabled while a switch is still off. This check therefore
                // repeats the length tests and adds both switches, and any failure shows the same
                // dialog, which only dismisses itself.
                if (isAllConditionsComplete()) {
                    // all conditions complete
                    CINUserAPIClient.signUpUser(email.getText().toString(),
                            password.getText().toString(), CINCreateAccountActivity.this);
                } else {
                    // show alert view with different message
                    AlertDialog alert = CINDialogUtil.getConditionsNotCompleteDialog(
                            CINCreateAccountActivity.this,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    alert.show();
                }
            }
        });

        termsAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webViewIntent = new Intent(CINCreateAccountActivity.this,
                        CINWebViewActivity.class);
                // The extra keys are plain strings that CINWebViewActivity must read with exactly
                // the same spelling.
                webViewIntent.putExtra(
                        "kINTENT_WEBVIEW_URL",
                        getResources().getString(R.string.url_termsAndConditions));
                webViewIntent.putExtra(
                        "kINTENT_WEBVIEW_TITLE",
                        getResources().getString(R.string.main_drawer_terms_and_conditions));
                startActivity(webViewIntent);
            }
        });

        privacyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webViewIntent = new Intent(CINCreateAccountActivity.this,
                        CINWebViewActivity.class);
                webViewIntent.putExtra(
                        "kINTENT_WEBVIEW_URL",
                        getResources().getString(R.string.url_datenschutz));
                webViewIntent.putExtra(
                        "kINTENT_WEBVIEW_TITLE",
                        getResources().getString(R.string.main_drawer_datenschutz));
                startActivity(webViewIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes the keyboard before navigating back, so it does not remain open over the
            // previous screen.
            CINAndroidUtil.hideKeyboard(sendBtn);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every edit in either field, since both share this watcher, so the button
        // state follows the latest text. The two empty callbacks exist only because TextWatcher
        // requires them.
        setSendButtonEnabled();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Example: email "a@b", password "x", privacy on and terms off gives false, so the conditions
     * dialog appears instead of sign-up.
     */
    private boolean isAllConditionsComplete() {
        return  email.length() > 0 && password.length() > 0 &&
                privacySwitch.isChecked() && termsSwitch.isChecked();
    }

    /**
     * Only the two lengths decide this, not the switches or the email format. Clearing either
     * field disables the button again.
     */
    private void setSendButtonEnabled() {
        if (email.length() > 0 && password.length() > 0 ) {
            sendBtn.setEnabled(true);
        } else {
            sendBtn.setEnabled(false);
        }
    }

    @Override
    protected void onStop() {
        // Calls CINVolleyRequest.cancelRequests every time the screen stops, including while a
        // sign-up is still in flight.
        CINVolleyRequest.cancelRequests();
        super.onStop();
    }


    @Override
    public void onResultReceived(int returnCode) {
        // Only 0 counts as success, and every other code goes to CINErrorHandler. For example, -10
        // shows the account-exists texts, and an unmapped code such as -1 shows the unknown-error
        // texts.
        if (returnCode == 0) {
            AlertDialog alert = CINDialogUtil.getSuccessSignInDialog(this,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The profile screen is started and the event posted before finish, so
                            // this screen closes only after the user confirms the success dialog.
                            Intent intent = new Intent(CINCreateAccountActivity.this,
                                    CINProfileActivity.class);
                            startActivity(intent);
                            EventBus.getDefault().post(new CINDefaultMessageEvent(
                                    "kINTENT_ACCOUNT_CREATED", null)
                            );
                            finish();
                        }
                    });
            alert.show();
        } else {
            // Stored authorization data is removed on every non-zero result, before the error
            // dialog is built.
            SignInPreference.removeAuthorizationData();
            AlertDialog alert = CINErrorHandler.getErrorDialog(this, returnCode);
            alert.show();
        }
    }
}
