package de.talraro.talraro.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import de.talraro.talraro.R;

public class CINDialogUtil {

    /**
     * E-mail, password, terms and privacy are not all filled in / accepted.
     */
    public static AlertDialog getConditionsNotCompleteDialog(Context context, DialogInterface.OnClickListener listener) {
        return getDialog(context, R.string.dialog_conditions_not_complete_title, R.string.dialog_conditions_not_complete_message, listener);
    }

    public static AlertDialog getSuccessLoginDialog(Context context, DialogInterface.OnClickListener listener) {
        return getDialog(context, R.string.dialog_success_login_title, R.string.dialog_success_login_message, listener);
    }

    public static AlertDialog getSuccessSignInDialog(Context context, DialogInterface.OnClickListener listener) {
        return getDialog(context, R.string.dialog_success_sign_in_title, R.string.dialog_success_sign_in_message, listener);
    }

    /**
     * The payment client token was refused because of an authorization error.
     */
    public static AlertDialog getErrorClientTokenDialog(Context context, DialogInterface.OnClickListener listener) {
        return getDialog(context, R.string.general_oops_title, R.string.dialog_error_client_token_message, listener);
    }

    public static DialogInterface.OnClickListener getCancelDialogListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    /**
     * A dialog with a single OK button that runs the listener. It is not cancelable, so the
     * listener always runs.
     */
    private static AlertDialog getDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.general_ok_title, listener)
                .setCancelable(false)
                .create();
    }
}
