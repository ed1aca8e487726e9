/*
 * Login screen with two routes to a profile. The email and password route calls
 * CINUserAPIClient.signInUser with this activity as callback, then shows a success or error dialog
 * from onResultReceived. The Facebook route clicks a hidden LoginButton from a custom layout and
 * relies on callbackManager, which receives results through onActivityResult. Both routes end in
 * startProfileActivity, which also starts ticket loading and closes this screen. An EventBus
 * message reporting a created account also closes it. The sign-in button is enabled only while
 * both fields hold text.
 */
package de.talraro.talraro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.LoginButton;

import de.talraro.talraro.api.CINUserAPIClient;
import de.talraro.talraro.api.CINVolleyRequest;
import de.talraro.talraro.util.CINAndroidUtil;
import de.talraro.talraro.util.CINDialogUtil;
import de.talraro.talraro.util.CINFacebookUtil;
import de.talraro.talraro.util.EventBusMessages.CINDefaultMessageEvent;
import de.talraro.talraro.util.ui.ToolbarColorizeHelper;
import de.greenrobot.event.EventBus;

public class CINLoginDataActivity extends AppCompatActivity implements CINUserAPIClient.CINUserAPIClientCallback, TextWatcher {

    @Bind(R.id.activity_back_navigation_toolbar)
    Toolbar toolbar;
    @Bind(R.id.activity_login_data_create_new_account_action)
    LinearLayout mCreateAcoountAction;
    @Bind(R.id.activity_login_data_forgot_password_action)
    LinearLayout mForgotPasswordAction;
    @Bind(R.id.activity_login_data_terms_and_conditions_action)
    LinearLayout mTermsAndConditionsAction;
    @Bind(R.id.activity_login_data_privacy_policy_action)
    LinearLayout mPrivacyPolicyAction;
    @Bind(R.id.activity_login_data_sign_in_button)
    Button signInButton;
    @Bind(R.id.activity_login_data_email)
    EditText email;
    @Bind(R.id.activity_login_data_password)
    EditText password;
    @Bind(R.id.layout_activity_login_data_login_button_facebook)
    LoginButton facebookLoginButton;
    @Bind(R.id.activity_facebook_login_button_custom)
    RelativeLayout facebookLoginButtonCustom;

    /**
     * Must be created before initMenuActions registers the Facebook callback with it, and must
     * receive every onActivityResult call for that callback to fire.
     */
    private CallbackManager callbackManager;
    private AlertDialog.Builder alertDialogBuilder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so account-created events are received even while
        // another activity, such as account creation, is in front.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_login_data);
        // Binding needs the layout inflated first, so it has to follow setContentView.
        ButterKnife.bind(this);

        callbackManager = CallbackManager.Factory.create();
        alertDialogBuilder = new AlertDialog.Builder(this);

        initToolbar();

        initMenuActions();
    }

    private void initToolbar(){
        setSupportActionBar(toolbar);
        // Title display is turned off because the title is written into the custom toolbar_title
        // view below instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.toolbar_title_registration_data));

        ToolbarColorizeHelper.colorizeToolbar(toolbar, getResources().getColor(R.color.talraro_text_color_cyan), getResources().getColor(R.color.talraro_text_color_cyan), this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result of the Facebook login flow so the SDK can deliver it to the callback
        // registered on facebookLoginButton.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onEvent(CINDefaultMessageEvent event){
        // Only this exact message closes the screen; all other default messages are ignored.
        if (event.getMessage().equals("kINTENT_ACCOUNT_CREATED")){
            finish();
        }
    }

    private void initMenuActions(){
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives later in onResultReceived, because this activity is passed as
                // the callback.
                CINUserAPIClient.signInUser(email.getText().toString(), password.getText().toString(), CINLoginDataActivity.this);
            }
        });

        // Both fields share one watcher, and onTextChanged checks both fields each time, so
        // editing either one re-evaluates the button.
        email.addTextChangedListener(this);
        password.addTextChangedListener(this);

        mCreateAcoountAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CINLoginDataActivity.this, CINCreateAccountActivity.class);
                startActivity(intent);
            }
        });

        mForgotPasswordAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CINLoginDataActivity.this, CINForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        mTermsAndConditionsAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webViewIntent = new Intent(CINLoginDataActivity.this, CINWebViewActivity.class);
                webViewIntent.putExtra("kINTENT_WEBVIEW_URL", getResources().getString(R.string.url_termsAndConditions));
                webViewIntent.putExtra("kINTENT_WEBVIEW_TITLE", getResources().getString(R.string.main_drawer_terms_and_conditions));
                startActivity(webViewIntent);
            }
        });

        mPrivacyPolicyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webViewIntent = new Intent(CINLoginDataActivity.this, CINWebViewActivity.class);
                webViewIntent.putExtra("kINTENT_WEBVIEW_URL", getResources().getString(R.string.url_datenschutz));
                webViewIntent.putExtra("kINTENT_WEBVIEW_TITLE", getResources().getString(R.string.main_drawer_datenschutz));
                startActivity(webViewIntent);
            }
        });

        facebookLoginButtonCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visible custom layout just forwards its click to the SDK button, which
                // starts the Facebook login.
                facebookLoginButton.performClick();
            }
        });

        facebookLoginButton.setReadPermissions("public_profile");
        facebookLoginButton.setReadPermissions("email");

        // When the Graph request completes, the response is saved before the profile screen opens,
        // so the profile can use the stored account info.
        facebookLoginButton.registerCallback(callbackManager, CINFacebookUtil.getFacebookCallback(CINLoginDataActivity.this, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                CINFacebookUtil.saveFacebookAccountInfo(response);
                startProfileActivity();
            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean handled;

        if (item.getItemId() == android.R.id.home){
            // The keyboard is hidden before leaving so it does not stay open over the previous
            // screen.
            CINAndroidUtil.hideKeyboard(signInButton);
            onBackPressed();
            handled = true;
        }
        else handled = super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    public void onResultReceived(int returnCode) {
        // Zero means success; any other code is turned into an error dialog by CINErrorHandler. On
        // success the profile opens only after the user confirms the dialog.
        if(returnCode == 0) {
            CINAndroidUtil.hideKeyboard(signInButton);
            CINDialogUtil.getSuccessLoginDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    startProfileActivity();
                }
            }).show();

        } else {
            AlertDialog alert = CINErrorHandler.getErrorDialog(this, returnCode);
            alert.show();
        }
    }

    //helper function
    private void startProfileActivity() {
        Intent intent = new Intent(this, CINProfileActivity.class);
        startActivity(intent);
        // Starts ticket loading and its timer right after login; the null argument comes from the
        // shown code, and its meaning depends on CINTicketsManager.
        CINTicketsManager.getInstance().getTickets(null);
        CINTicketsManager.getInstance().startTimer();
        // Finishing removes the login screen, so Back from the profile does not return here.
        finish();
    }

    @Override
    protected void onStop() {
        // Drops any user API request still pending when the screen stops, so a late sign-in result
        // cannot reach a stopped activity.
        CINVolleyRequest.cancelRequestsWithTag("USER_API_REQUEST_TAG");
        super.onStop();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Uses the fields' current lengths rather than the changed CharSequence, so the rule holds
        // whichever field triggered the call.
        if(email.length() > 0 && password.length() > 0) signInButton.setEnabled(true);
        else signInButton.setEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
