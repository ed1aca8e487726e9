/*
 * Screen that takes an email address and requests a password reset for it. onCreate inflates the
 * layout and binds views with ButterKnife, then sets up the toolbar and buttons. The reset button
 * sends the typed email to CINUserAPIClient.getForgottenPassword with this activity as the
 * callback. onResultReceived then shows a dialog whose text depends on the return code; its OK
 * button leaves the screen.
 */
package de.talraro.talraro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.talraro.talraro.api.CINUserAPIClient;
import de.talraro.talraro.api.CINVolleyRequest;
import de.talraro.talraro.util.CINAndroidUtil;
import de.talraro.talraro.util.ui.ToolbarColorizeHelper;

public class CINForgotPasswordActivity extends AppCompatActivity implements CINUserAPIClient.CINUserAPIClientCallback {
    @Bind(R.id.activity_back_navigation_toolbar) Toolbar mToolbar;
    @Bind(R.id.activity_forgot_password_cancel_button) TextView cancelBtn;
    @Bind(R.id.activity_forgot_password_reset_password) Button resetPasswordBtn;
    @Bind(R.id.activity_forgot_password_email) EditText mEmail;
    /**
     * A single builder is reused for every result dialog. Each onResultReceived call overwrites
     * its title, message and button before creating a new dialog.
     */
    private AlertDialog.Builder alertDialogBuilder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        // This must run after setContentView so the views exist to be found. initToolbar and
        // initButtons use the bound fields, so they must come after it.
        ButterKnife.bind(this);

        alertDialogBuilder = new AlertDialog.Builder(this);

        initToolbar();

        initButtons();
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar here only because setSupportActionBar was called
        // on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        TextView toolbarTitle = (TextView)mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.activity_login_data_forgot_password));

        int cianColor = getResources().getColor(R.color.talraro_text_color_cyan);
        ToolbarColorizeHelper.colorizeToolbar(mToolbar, cianColor, cianColor, this);
    }

    private void initButtons() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CINForgotPasswordActivity.this.finish();
            }
        });

        // mutate gives this field its own drawable state, so the cyan filter does not tint other
        // views that share the same background drawable.
        Drawable backgroundDrawable = mEmail.getBackground().mutate();
        backgroundDrawable.setColorFilter(getResources().getColor(R.color.talraro_text_color_cyan), PorterDuff.Mode.SRC_ATOP);

        resetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, including an empty string. The reply arrives later in
                // onResultReceived on this activity.
                CINUserAPIClient.getForgottenPassword(mEmail.getText().toString(), CINForgotPasswordActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The up arrow hides the keyboard, using resetPasswordBtn as the view, then behaves
            // like back. Returning true marks the item as handled; any other item falls through to
            // the superclass.
            case android.R.id.home:
                CINAndroidUtil.hideKeyboard(resetPasswordBtn);

                onBackPressed();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Pending requests are cancelled before the superclass stop runs.
        CINVolleyRequest.cancelRequests();
        super.onStop();
    }

    @Override
    public void onResultReceived(int returnCode) {
        // Only 0 counts as success; any other code, for example 1 or -1, gets the unknown-error
        // title and the failure message.
        if(returnCode == 0) {
            alertDialogBuilder.setTitle(getResources().getString(R.string.activity_forgot_password_success_dialog_title));
            alertDialogBuilder.setMessage(R.string.activity_forgot_password_success_message);
        } else {
            alertDialogBuilder.setTitle(getResources().getString(R.string.error_unknown_dialog_title));
            alertDialogBuilder.setMessage(R.string.activity_forgot_password_unsuccess_message);
        }
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.general_ok_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();

                // OK both closes the dialog and goes back, so success and failure alike return to
                // the previous screen.
                CINForgotPasswordActivity.this.onBackPressed();
            }
        });

        // The dialog cannot be closed with back or an outside touch, which leaves OK as the only
        // way out.
        alertDialogBuilder.setCancelable(false);

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }
}
