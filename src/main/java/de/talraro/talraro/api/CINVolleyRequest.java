/*
 * Builds every API call on one shared Volley queue. The constructor prefixes the relative route
 * with the live base URL and signs the request with a client hash over body, route and a
 * millisecond timestamp. For user, payment, voucher and booking-by-user routes it also adds user
 * name and user hash headers. Responses are decoded to a String with the response charset and
 * passed to the listener. When caching is on, a 24-hour max-age is written into the response
 * headers before Volley derives its cache entry.
 */
package de.talraro.talraro.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.R;
import de.talraro.talraro.util.CINFacebookUtil;
import de.talraro.talraro.util.CINHashUtil;
import de.talraro.talraro.util.preferences.SignInPreference;
import de.talraro.talraro.util.ui.CINResources;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Request with a JSON body, client hash headers and custom cache control headers.
 */
public class CINVolleyRequest<T> extends Request<T> {

    private static final String PROTOCOL_CHARSET = "UTF-8";
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private static final int REQUEST_TIMEOUT = 60000;
    private static final int REQUEST_RETRY_COUNT = 5;

    /**
     * Created once when the class loads, from the application context. All user API calls and both
     * cancel helpers act on this queue.
     */
    public static RequestQueue queue = Volley.newRequestQueue(CINApplication.getContext());

    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private String mRequestBody;

    public static final Gson gson = new Gson();

    /**
     * True unless setCacheEnabled(false) is called before the response is parsed. It only controls
     * the injected max-age; Volley's own should-cache flag is left as is.
     */
    private boolean isCacheEnabled;

    public CINVolleyRequest(int method, String url, String requestBody, Response.Listener<T> listener,
                            Response.ErrorListener errorListener) {
        super(method, CINResources.getStringResource(R.string.api_base_live) + url, errorListener);

        // One timestamp feeds the Date header, the client hash and the user hash, so all three
        // always agree.
        String dateString = String.valueOf(System.currentTimeMillis());

        this.listener = listener;
        this.mRequestBody = requestBody;
        this.headers = new HashMap<>();
        this.headers.put("Accept", "application/json");
        this.headers.put("Cache-Control", "max-age=86400");
        this.headers.put("X-TALRARO-ClientID", "talraroAndroid");
        // The hash covers the relative route passed in, not the full URL with the base prefix.
        this.headers.put("X-TALRARO-Clienthash", getAuthHash(url, requestBody != null ? requestBody : "", dateString));

        this.isCacheEnabled = true;

        if (CINFacebookUtil.isUserLoggedWithFacebook()) {
            this.headers.put("X-TALRARO-Facebook-Token", SignInPreference.getFacebookToken());
        }

        this.headers.put("Date", dateString);

        if (checkIfUserDataNeeded(url)) {
            // For a Facebook login the user header carries the Facebook email, while the user hash
            // is still built from the stored user name and password hash.
            this.headers.put("X-TALRARO-User", CINFacebookUtil.isUserLoggedWithFacebook() ? SignInPreference.getFacebookEmail() : SignInPreference.getUserName());
            this.headers.put("X-TALRARO-Userhash", CINHashUtil.computeTalraRoUserHash(SignInPreference.getUserName(), SignInPreference.getPasswordHash(), dateString).toLowerCase());
        }

        // 60000 ms timeout, up to 5 retries, backoff multiplier 2: Volley grows the timeout by
        // twice its current value on each retry, so 60 s, then 180 s, then 540 s.
        setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, REQUEST_RETRY_COUNT, 2));

        CINApplication.logger.i("-------------------------");
        CINApplication.logger.i("Request url = " + url);
        CINApplication.logger.i("Request key = " + getCacheKey());
        CINApplication.logger.i("-------------------------");
    }

    private boolean checkIfUserDataNeeded(String url) {
        boolean userDataNeeded = false;
        // Routes are expected without a leading slash. "payment/list" splits to ["payment",
        // "list"] and matches, but "/payment/list" gives "" as the first part and does not.
        String[] pathComponents = url.split("/");
        if ((pathComponents[0].equals("user") && !url.equals(CINApplication.getContext().getString(R.string.api_route_user_sign_up)))
                || pathComponents[0].equals("payment")
                || pathComponents[0].equals("voucher")
                || url.equals(CINResources.getStringResource(R.string.api_route_booking_transaction_ids_by_user))) {
            userDataNeeded = true;
        }
        return userDataNeeded;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A null body sends nothing at all, while an empty string sends a zero-length body.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, PROTOCOL_CHARSET);
            return null;
        }
    }

    public static void cancelRequests() {
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public static void cancelRequestsWithTag(final String tag) {
        queue.cancelAll(tag);
    }

    @Override
    public String getCacheKey() {
        // The body is hashed together with the URL, so two POSTs to one route with different
        // bodies get different cache keys.
        return mRequestBody != null ? CINHashUtil.getHEXHash(getUrl() + mRequestBody) : CINHashUtil.getHEXHash(getUrl());
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.isCacheEnabled = cacheEnabled;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        final Response parsed;

        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            if (isCacheEnabled) {
                // Overwrites whatever caching header the server sent, so the next line reads a
                // 24-hour lifetime (86400 s) into the cache entry.
                response.headers.put("Cache-Control", "max-age=86400");
            }

            // The result is always the decoded String, whatever T the caller declared.
            parsed = Response.success(json, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }

        return parsed;
    }

    /**
     * Public entry point for the client hash; it only forwards to computeHashForPath.
     */
    public static String getAuthHash(String path, String payload, String time) {
        return computeHashForPath(path, payload, time);
    }

    public static String computeHashForPath(String path, String payload, String date) {
        String bodyString = "";
        // Null and empty payloads both hash as an empty body, matching the "" the constructor
        // passes for a null body.
        if (payload != null && !payload.isEmpty()) {
            bodyString = payload;
        }

        String fullPath = path;
        // For example, "user/x" is hashed as "/user/x", and a route that already starts with "/"
        // is left unchanged.
        if (!fullPath.startsWith("/")) {
            fullPath = "/" + fullPath;
        }

        // The hash input is body, then the client secret, then the path, then the timestamp, in
        // that order. The SHA-256 digest of that is returned as lowercase hex.
        byte[] data = (bodyString.concat("CLIENT_SECRET_PLACEHOLDER").concat(fullPath).concat(date)).getBytes();
        return CINHashUtil.sha256DigestString(data).toLowerCase();
    }
}
