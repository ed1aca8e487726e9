/*
 * Sends the user account calls (password reset, password change, sign-in and sign-up) through the
 * shared CINVolleyRequest queue and reports each outcome as one integer to a
 * CINUserAPIClientCallback. Passwords become a lowercase hash of password, user name and a fixed
 * salt. Sign-in and sign-up store that hash and the name in SignInPreference before sending,
 * because CINVolleyRequest reads them from there to build its user headers. Sign-up and password
 * change also put the hash into the JSON body, AES-encrypted and Base64-encoded.
 */
package de.talraro.talraro.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.talraro.talraro.CINErrorHandler;
import de.talraro.talraro.R;
import de.talraro.talraro.util.CINHashUtil;
import de.talraro.talraro.util.preferences.SignInPreference;
import de.talraro.talraro.util.ui.CINResources;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CINUserAPIClient {

    public static final String USER_API_REQUEST_TAG = "USER_API_REQUEST_TAG";

    public interface CINUserAPIClientCallback {
        void onResultReceived(int returnCode);
    }

    /**
     * Reports the server's "returnCode" on success and 1 when the reply is not JSON with that
     * field or the request fails. If building the JSON body throws, nothing is sent and the
     * callback is never called.
     */
    public static void getForgottenPassword(String email, final CINUserAPIClientCallback callback) {
        try {
            // A null email throws here, before anything is queued.
            email = email.trim();
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("loginMail", email);

            // Built directly instead of through getVolleyRequest, so a failure does not clear
            // stored authorization data. The request also keeps caching enabled and gets no tag,
            // so cancelRequestsWithTag does not reach it.
            CINVolleyRequest<String> jsonObjectRequest = new CINVolleyRequest<>(Request.Method.POST, CINResources.getStringResource(R.string.api_route_user_forgot_password),
                    jsonBody.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                callback.onResultReceived(json.getInt("returnCode"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onResultReceived(1);
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            callback.onResultReceived(1);
                        }
                    });

            CINVolleyRequest.queue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void changePassword(String newPassword, String oldPassword, final CINUserAPIClientCallback callback) {
        JSONObject jsonBody = new JSONObject();
        try {
            SignInPreference.getPasswordHash();
            // The new hash is salted with the stored user name, so the user name saved at sign-in
            // must still be present.
            String newPwdHash = CINHashUtil.computePasswordHash(newPassword, SignInPreference.getUserName(), "PASSWORD_SALT_PLACEHOLDER").toLowerCase();
            SignInPreference.saveTempPasswordHash(newPwdHash);
            String base64EncodedNewPwdHash = getBase64EncodedString(newPwdHash);
            jsonBody.put("newAESPasswordHash", base64EncodedNewPwdHash);
            // This route is the one case where the shared error listener keeps the stored
            // authorization data.
            CINVolleyRequest<String> jsonObjectRequest = getVolleyRequest(Request.Method.POST, callback, jsonBody, R.string.api_route_user_change_password);
            jsonObjectRequest.setCacheEnabled(false);
            jsonObjectRequest.setTag(USER_API_REQUEST_TAG);
            CINVolleyRequest.queue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Initialization vector for the password encryption
    private static String getAesIv() {
        // Sixteen ASCII characters give the 16 bytes that an AES-128 initialization vector needs.
        return "1234567812345678";
    }

    /**
     * Sign-in sends no body. The name and hash are saved first so that the request's constructor,
     * which reads them from SignInPreference, can put them into the user headers.
     */
    public static void signInUser(String userName, String password, final CINUserAPIClientCallback callback) {

        userName = userName.trim();

        String passwordHash = CINHashUtil.computePasswordHash(password, userName, "PASSWORD_SALT_PLACEHOLDER").toLowerCase();
        SignInPreference.saveUserName(userName);
        SignInPreference.savePasswordHash(passwordHash);

        CINVolleyRequest<String> jsonObjectRequest = getVolleyRequest(Request.Method.GET, callback, null, R.string.api_route_user_sign_in);
        jsonObjectRequest.setCacheEnabled(false);
        jsonObjectRequest.setTag(USER_API_REQUEST_TAG);
        CINVolleyRequest.queue.add(jsonObjectRequest);
    }

    /**
     * Encrypts the UTF-8 bytes of the hash with the lowercase AES-128 key and the fixed IV, then
     * returns the Base64 text without its final two characters. If the UTF-8 conversion throws,
     * the empty array is encoded instead.
     */
    private static String getBase64EncodedString(String passwordHash) {
        String key128aes = CINHashUtil.computeAES128Key().toLowerCase();
        byte[] encryptedPassword = new byte[0];
        try {
            encryptedPassword = CINHashUtil.aes128EncryptWithKey(passwordHash.getBytes("UTF-8"), key128aes.getBytes("UTF-8"), getAesIv().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String encryptedPasswordBase64Str = CINHashUtil.computeBase64EncodedString(encryptedPassword);
        // For example, a 24-character Base64 string comes back as its first 22 characters. Text
        // shorter than two characters throws StringIndexOutOfBoundsException.
        return encryptedPasswordBase64Str.substring(0, encryptedPasswordBase64Str.length() - 2);
    }

    public static void signUpUser(String userName, String password, final CINUserAPIClientCallback callback) {

        try {
            userName = userName.trim();
            JSONObject jsonBody = new JSONObject();

            String passwordHash = CINHashUtil.computePasswordHash(password, userName, "PASSWORD_SALT_PLACEHOLDER").toLowerCase();
            SignInPreference.saveUserName(userName);
            SignInPreference.savePasswordHash(passwordHash);
            String encryptedPasswordBase64Str = getBase64EncodedString(passwordHash);
            jsonBody.put("cryptedPasswordHash", encryptedPasswordBase64Str);

            // The trimmed user name is sent both as display name and as login mail.
            jsonBody.put("name", userName);
            jsonBody.put("loginMail", userName);
            CINVolleyRequest<String> jsonObjectRequest = getVolleyRequest(Request.Method.POST, callback, jsonBody, R.string.api_route_user_sign_up);
            jsonObjectRequest.setCacheEnabled(false);
            CINVolleyRequest.queue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared builder for the user calls. A null body becomes "", which getBody sends as zero
     * bytes. A reply without a readable "returnCode" maps to -1, and a network error maps to the
     * code from CINErrorHandler.
     */
    private static CINVolleyRequest<String> getVolleyRequest(int requestMethod, final CINUserAPIClientCallback callback, JSONObject requestBody, final int routeStringId) {
        return new CINVolleyRequest<>(requestMethod, CINResources.getStringResource(routeStringId),
                requestBody != null ? requestBody.toString() : "",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            callback.onResultReceived(json.getInt("returnCode"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onResultReceived(-1);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any failed sign-in or sign-up wipes the stored credentials, but a failed
                        // password change leaves the current login in place.
                        if (routeStringId != R.string.api_route_user_change_password) {
                            SignInPreference.removeAuthorizationData();
                        }
                        callback.onResultReceived(CINErrorHandler.getErrorCode(error));
                    }
                });
    }
}
