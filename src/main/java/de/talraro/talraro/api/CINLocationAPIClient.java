/*
 * Fetches lists of location names (federal states, cities, cities within a state, districts of a
 * city) from the backend and hands them back through CINLocationAPICallback. Each method builds a
 * CINVolleyRequest for a route read from string resources, adds it to the shared static
 * CINVolleyRequest.queue and returns at once. The result arrives later in a listener. A success
 * body is parsed with the shared CINVolleyRequest.gson as a JSON array of strings. A network error
 * shows a long toast and delivers an empty list, so the caller gets onLocationListReceived in both
 * cases.
 */
package de.talraro.talraro.api;

import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.R;
import de.talraro.talraro.util.ui.CINResources;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CINLocationAPIClient {
	/**
	 * Single callback for every method here. An empty list can mean either that there is no data
	 * or that the request failed.
	 */
	public interface CINLocationAPICallback {
		void onLocationListReceived(List<String> locations);
	}
	
	/**
	 * GET with no body: the route alone selects the data.
	 */
	public static void getAllStates(final CINLocationAPICallback callback) {
		CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<String>(
				Request.Method.GET, CINResources.getStringResource(R.string.api_route_allStates), null,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The TypeToken captures List<String> so Gson builds a list of strings.
						// For example, the body ["a","b"] becomes a two-element list.
						List<String> result = CINVolleyRequest.gson.fromJson(response,
								new TypeToken<List<String>>() {}.getType());
						callback.onLocationListReceived(result);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error is shown to the user here rather than passed to the caller, who only
				// sees the empty list from the next line.
				Toast.makeText(CINApplication.getContext(), CINResources.getStringResource(R.string.api_error_message), Toast.LENGTH_LONG).show();
				callback.onLocationListReceived(new ArrayList<String>());
			}
		});
		CINVolleyRequest.queue.add(volleyRequest);
	}
	
	public static void getAllCities(final CINLocationAPICallback callback) {
		CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<String>(
				Request.Method.GET, CINResources.getStringResource(R.string.api_route_allCities), null,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<String> result = CINVolleyRequest.gson.fromJson(response,
								new TypeToken<List<String>>() {}.getType());
						callback.onLocationListReceived(result);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(CINApplication.getContext(), CINResources.getStringResource(R.string.api_error_message), Toast.LENGTH_LONG).show();
				callback.onLocationListReceived(new ArrayList<String>());
			}
		});
		CINVolleyRequest.queue.add(volleyRequest);
	}
	
	public static void getAllCitiesByFederalState(String federalState, final CINLocationAPICallback callback) {
		try {
			// The filter is sent as the JSON body {"federalState": ...} of a POST. If building it
			// throws JSONException, nothing is queued and the callback is never called.
			JSONObject parameters = new JSONObject();
			parameters.put("federalState", federalState);
			CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<String>(
					Request.Method.POST, CINResources.getStringResource(R.string.api_route_allCitiesByFederalState),
					parameters.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							List<String> result = CINVolleyRequest.gson.fromJson(response,
									new TypeToken<List<String>>() {}.getType());
							callback.onLocationListReceived(result);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(CINApplication.getContext(), CINResources.getStringResource(R.string.api_error_message), Toast.LENGTH_LONG).show();
					callback.onLocationListReceived(new ArrayList<String>());
				}
			});
			CINVolleyRequest.queue.add(volleyRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public static void getDistrictsByCity(String city, final CINLocationAPICallback callback) {
		try {
			JSONObject parameters = new JSONObject();
			// Same pattern as getAllCitiesByFederalState, with the city name sent under the key
			// "city".
			parameters.put("city", city);
			CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<String>(
					Request.Method.POST, CINResources.getStringResource(R.string.api_route_districtsByCity),
					parameters.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							List<String> result = CINVolleyRequest.gson.fromJson(response,
									new TypeToken<List<String>>() {}.getType());
							callback.onLocationListReceived(result);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(CINApplication.getContext(), CINResources.getStringResource(R.string.api_error_message), Toast.LENGTH_LONG).show();
					callback.onLocationListReceived(new ArrayList<String>());
				}
			});
			CINVolleyRequest.queue.add(volleyRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
