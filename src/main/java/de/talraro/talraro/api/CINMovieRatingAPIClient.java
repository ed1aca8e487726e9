/*
 * Reads and writes movie ratings keyed by movie bulk id. The two read methods POST ids and answer
 * through MovieRatingAPIClientCallback with a CINMovieRating or null; null covers both empty
 * results and network errors. The per-client read and the write both send
 * CINGlobal.kANDROID_DEVICE_ID as clientId, so the per-client read is keyed on the same value that
 * createOrUpdateMovieRating writes. Every request here has caching turned off before it is added
 * to the shared queue.
 */
package de.talraro.talraro.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.R;
import de.talraro.talraro.model.CINMovieRating;
import de.talraro.talraro.util.CINGlobal;
import de.talraro.talraro.util.ui.CINResources;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CINMovieRatingAPIClient {
	public interface MovieRatingAPIClientCallback {
		void onMovieRatingReceived(CINMovieRating movieRating);
	}
	
	public static void getAverageMovieRatingsWithBulkIds(
			List<Long> movieBulkIds,
			final MovieRatingAPIClientCallback callback) {
		try {
			JSONObject parameters = new JSONObject();
			JSONArray ids = new JSONArray();
			for(Long bulkId: movieBulkIds) {
				// Bulk ids are sent as strings. For example, 42L goes out as "42".
				ids.put(bulkId.toString());
			}
			parameters.put("ids", ids);
			CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<>(
					Request.Method.POST,
					CINResources.getStringResource(R.string.api_route_movieratingGetAccumulateByIds),
					parameters.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							CINApplication.logger.i("success");
							List<CINMovieRating> result = CINVolleyRequest.gson.fromJson(response,
									CINMovieRating.getDefaultCollectionType());
							// Only the first entry of the returned list is used. A null or empty
							// list yields null, the same value that is delivered on error.
							if (result !=  null && result.size() > 0) {
								callback.onMovieRatingReceived(result.get(0));
							} else {
								callback.onMovieRatingReceived(null);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							CINApplication.logger.i("error");
							callback.onMovieRatingReceived(null);
						}
					});
			// Caching is turned off for all three rating requests, since a stored rating can
			// change through createOrUpdateMovieRating.
			volleyRequest.setCacheEnabled(false);
			CINVolleyRequest.queue.add(volleyRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void getMovieRatingsWithBulkIdAndClientId(
			final Long movieBulkId,
			final MovieRatingAPIClientCallback callback) {
		try {
			JSONObject parameters = new JSONObject();
			// movieBulkId must be non-null: longValue() unboxes it, and a null would throw
			// NullPointerException before any request is built.
			parameters.put("movieBulkId", movieBulkId.longValue());
			parameters.put("clientId", CINGlobal.kANDROID_DEVICE_ID);
			CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<>(
					Request.Method.POST,
					CINResources.getStringResource(R.string.api_route_movieratingGetByMovieBulkIdAndClientId),
					parameters.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							CINApplication.logger.i("success");
							// This route answers with a single object rather than a list, so the
							// body is parsed straight into CINMovieRating.
							CINMovieRating result = CINVolleyRequest.gson.fromJson(response,
									CINMovieRating.class);
							callback.onMovieRatingReceived(result);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							CINApplication.logger.i("error");
							callback.onMovieRatingReceived(null);
						}
					});
			volleyRequest.setCacheEnabled(false);
			CINVolleyRequest.queue.add(volleyRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * There is no callback parameter. Success is only logged, so the caller learns nothing about
	 * whether the rating was stored.
	 */
	public static void createOrUpdateMovieRating(CINMovieRating movieRating) {
		try {
			JSONObject parameters = new JSONObject();
			// The body carries the rating, the device's clientId and the bulk id, the same
			// clientId and movieBulkId pair that getMovieRatingsWithBulkIdAndClientId sends.
			parameters.put("rating", movieRating.getRating());
			parameters.put("clientId", CINGlobal.kANDROID_DEVICE_ID);
			parameters.put("movieBulkId", movieRating.getMovieBulkId());
			CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<>(
					Request.Method.POST,
					CINResources.getStringResource(R.string.api_route_movieratingCreateOrUpdate),
					parameters.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							CINApplication.logger.i("success");
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							
						}
					});
			volleyRequest.setCacheEnabled(false);
			CINVolleyRequest.queue.add(volleyRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
