/*
 * Turns error codes into user-facing alert dialogs and extracts those codes from JSON error bodies
 * and Volley failures. getErrorCode(VolleyError) parses the server response, may log the user out
 * on an auth error, and returns an int that callers pass to getErrorDialog. getErrorDialog then
 * picks the title, message and button text for that code. Both extractors fall back to -1 when no
 * code can be read, and getErrorDialog shows the unknown-error texts for -1 and for any other
 * unmapped code.
 */
package de.talraro.talraro;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.android.volley.VolleyError;

import de.talraro.talraro.util.LoginUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CINErrorHandler {

    /**
     * This field is shared by all calls. Each getErrorDialog call replaces it with a fresh builder
     * for the given context before configuring it.
     */
    private static AlertDialog.Builder alertDialogBuilder;

    /**
     * Known codes select their own title and message strings. Code -100 sets only a message, so
     * that dialog has no title.
     */
    public static AlertDialog getErrorDialog(Context context, int errorCode) {
        alertDialogBuilder = new AlertDialog.Builder(context);
        if (errorCode == -105) {
            alertDialogBuilder.setTitle(context.getString(R.string.error_email_address_title));
            alertDialogBuilder.setMessage(context.getString(R.string.error_email_address_message));
        } else if (errorCode == -106) {
            alertDialogBuilder.setTitle(context.getString(R.string.error_password_title));
            alertDialogBuilder.setMessage(context.getString(R.string.error_password_message));
        } else if (errorCode == -10) {
            alertDialogBuilder.setTitle(context.getString(R.string.error_account_exists_title));
            alertDialogBuilder.setMessage(context.getString(R.string.error_account_exists_message));
        } else if(errorCode == -50) {
            alertDialogBuilder.setTitle(context.getString(R.string.error_unknown_dialog_title));
            alertDialogBuilder.setMessage(context.getString(R.string.error_incorrect_email_address));
        } else if(errorCode == -101) {
            alertDialogBuilder.setTitle(context.getString(R.string.general_oops_title));
            alertDialogBuilder.setMessage(context.getString(R.string.dialog_message_voucher_already_redeemed));
        } else if(errorCode == -102) {
            alertDialogBuilder.setTitle(context.getString(R.string.general_oops_title));
            alertDialogBuilder.setMessage(context.getString(R.string.dialog_message_voucher_already_expired));
        } else if (errorCode == -300) {
            alertDialogBuilder.setTitle(context.getString(R.string.general_message_info_title));
            alertDialogBuilder.setMessage(context.getString(R.string.dialog_message_payment_method_select));
        } else if (errorCode == -200) {
            alertDialogBuilder.setTitle(context.getString(R.string.general_oops_title));
            alertDialogBuilder.setMessage(context.getString(R.string.dialog_message_client_token_could_not_be_received));
        } else if (errorCode == -100) {
            alertDialogBuilder.setMessage(context.getString(R.string.dialog_message_voucher_can_not_be_redeemed));
        } else if (errorCode == -402) {
            alertDialogBuilder.setTitle(context.getString(R.string.general_oops_title));
            alertDialogBuilder.setMessage(context.getString(R.string.dialog_message_payment_process_booking_error_msg));
        }else if (errorCode == -401) {
            alertDialogBuilder.setTitle(context.getString(R.string.general_oops_title));
            alertDialogBuilder.setMessage(context.getString(R.string.dialog_message_payment_process_general_error_msg));
        }else if (errorCode == -999) {
            alertDialogBuilder.setTitle(context.getString(R.string.general_oops_title));
            alertDialogBuilder.setMessage(context.getString(R.string.dialog_message_no_internet_connection));
        } else if (errorCode == -904 || errorCode == -905) {
            alertDialogBuilder.setTitle(context.getString(R.string.dialog_message_chrome_error_title));
            alertDialogBuilder.setMessage(context.getString(R.string.dialog_message_chrome_error));
        }
        else {
            alertDialogBuilder.setTitle(context.getString(R.string.error_unknown_dialog_title));
            alertDialogBuilder.setMessage(context.getString(R.string.error_unknown_message));
        }
        // The single button reads OK, except for -904 and -905, which use a dedicated button text.
        // Either way the button only dismisses the dialog.
        int stringResId = R.string.general_ok_title;
        if (errorCode == -904 || errorCode == -905) {
            stringResId = R.string.dialog_chrome_error_button_text;
        }
        alertDialogBuilder.setPositiveButton(context.getResources().getString(stringResId),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // The dialog is not cancelable, so it closes only through its button, not via back or a
        // tap outside it.
        alertDialogBuilder.setCancelable(false);

        return alertDialogBuilder.create();
    }

    /**
     * Returns the integer errorCode, or -1 when the key is missing, is not an Integer, or cannot
     * be read. Example: {"errorCode":-105} gives -105, but {"errorCode":"-105"} gives -1, because
     * getInt converts the string while get returns a String that fails the instanceof test.
     */
    public static int getErrorCode(JSONObject errorJson) {
        try {
            if (errorJson.has("errorCode") && errorJson.getInt("errorCode") == -904) {
                return -904;
            } else if (errorJson.has("errorCode") && errorJson.getInt("errorCode") == -905) {
                return -905;
            } else if (errorJson.has("errorCode") && errorJson.get("errorCode") instanceof Integer) {
                return errorJson.getInt("errorCode");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int getErrorCode(VolleyError error) {
        // Every call records an error with CINEventsTracker before any parsing, even when no code
        // is found afterwards.
        CINEventsTracker.getInstance().trackError();
        if(error.networkResponse != null && error.networkResponse.data != null) {
            // The body is decoded with the platform default charset and must be a JSON object.
            // Anything else throws JSONException and ends in -1.
            String volleyErrorString = new String(error.networkResponse.data);
            try {
                JSONObject jsonObject = new JSONObject(volleyErrorString);
                // authErrorCode takes priority over errorCode, and finding it logs out a logged-in
                // user as a side effect.
                if(jsonObject.has("authErrorCode")) {
                    if (LoginUtil.isUserLoggedIn()) {
                        LoginUtil.logOutUser();
                    }
                    return jsonObject.getInt("authErrorCode");
                } else if(jsonObject.has("errorCode")) {
                    return jsonObject.getInt("errorCode");
                } else if(jsonObject.has("error")) {
                    JSONObject errorObject = jsonObject.getJSONObject("error");
                    if (errorObject.has("errorDescription")) {
                        String errorDescription = errorObject.getString("errorDescription");
                        // Only the description AUTHORIZE_AMOUNT_FAILED maps to -400, and any other
                        // description gives -401. getErrorDialog shows -401 as the general payment
                        // error, while -400 has no branch there and falls to the unknown-error
                        // texts.
                        return errorDescription.equals("AUTHORIZE_AMOUNT_FAILED") ?
                                -400 : -401;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This is reached when there is no response body, when no recognised key is present, or
        // when the error object lacks errorDescription.
        return -1;
    }
}
