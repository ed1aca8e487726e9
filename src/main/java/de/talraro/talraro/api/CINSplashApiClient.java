/*
 * Downloads the splash image from the configured splash base URL plus a size path and hands the
 * Bitmap to one callback or signals failure through a second callback. Each call builds an
 * uncached request with a 10-second timeout and no retries, and adds it to a request queue created
 * for that call rather than to the shared CINVolleyRequest queue.
 */
package de.talraro.talraro.api;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.R;
import de.talraro.talraro.util.ui.CINResources;

public class CINSplashApiClient {

    private static final int SPLASH_IMAGE_REQUEST_TIMEOUT = 10000;

    public interface SplashApiCLientCallback {
        void onSplashImageReceived(Bitmap image);
    }

    public interface ErrorSplashApiCLientCallback {
        void onErrorSplashImageReceived();
    }

    public static void getSplashImage(String imageSizePath, final SplashApiCLientCallback callback, final ErrorSplashApiCLientCallback errorCallback) {
        // Passing 0 for both maximum width and height lets Volley decode the image at its full
        // size without scaling it down.
        ImageRequest request = new ImageRequest(CINResources.getStringResource(R.string.splash_image_base_url) + imageSizePath, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                callback.onSplashImageReceived(response);
            }

        }, 0, 0, ImageView.ScaleType.FIT_CENTER, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorCallback.onErrorSplashImageReceived();
                    }
                });

        // 10000 ms for one attempt, zero retries and no backoff, so a slow server fails after
        // about ten seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(SPLASH_IMAGE_REQUEST_TIMEOUT, 0, 0));
        request.setShouldCache(false);

        Volley.newRequestQueue(CINApplication.getContext()).add(request);
    }

}
