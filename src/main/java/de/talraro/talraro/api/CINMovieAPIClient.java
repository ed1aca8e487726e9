/*
 * Queries the backend for movie screenings, movie details, chart lists and movie bulks, and
 * reports each result through one MovieAPIClientCallback. Every method packs its arguments into a
 * JSONObject body (GET uses none), wraps it in a CINVolleyRequest on a route from string
 * resources, and adds it to the shared CINVolleyRequest.queue. The response listener parses the
 * JSON with the shared CINVolleyRequest.gson, using each model's getDefaultCollectionType, and
 * calls the matching callback method. Network errors are forwarded unchanged to onErrorResponse,
 * which leaves showing the error to the caller.
 */
package de.talraro.talraro.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.R;
import de.talraro.talraro.model.CINMovie;
import de.talraro.talraro.model.CINMovieBulk;
import de.talraro.talraro.model.CINScreening;
import de.talraro.talraro.model.CINScreeningGroup;
import de.talraro.talraro.util.ui.CINResources;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CINMovieAPIClient {
	/**
	 * Implementers provide all five methods, but a request only triggers the one matching its
	 * result type, or onErrorResponse on failure.
	 */
	public interface MovieAPIClientCallback {
		void onScreeningReceived(List<CINScreening> screeningList);
		void onScreeningGroupsReceived(List<CINScreeningGroup> screeningGroups);
		void onMovieListReceived(List<CINMovie> movieList);
		void onMovieBulkListReceived(List<CINMovieBulk> movieBulkList);
		void onErrorResponse(VolleyError error);
	}
	
	/**
	 * Loads all Screenings of the passed movies around the given location within the given distance.
	 *
	 * @param fromDate The starting date for the queried timespan
	 * @param toDate The ending date for the queried timespan
	 */
	public static void getScreeningsByMoviesAndLocation(List<String> movieIds, double currentLatitude,
	                                                    double currentLongitude, DateTime fromDate, DateTime toDate,
	                                                    final float distance, final MovieAPIClientCallback callback) {
		// If building the body throws JSONException, no request is queued and no callback method
		// runs, so the caller receives neither data nor an error.
		try {
			JSONObject parameters = new JSONObject();
			JSONArray jsonMovieIds = new JSONArray();
			// Ids are copied into a JSON array in list order. An empty list sends an empty array.
			for (String movieId : movieIds) {
				jsonMovieIds.put(movieId);
			}
			
			parameters.put("movieIds", jsonMovieIds);
			parameters.put("latitude", currentLatitude);
			parameters.put("longitude", currentLongitude);
			// Dates are sent as epoch milliseconds from Joda's getMillis, so the time window
			// reaches the server as two longs.
			parameters.put("fromDate", fromDate.getMillis());
			parameters.put("toDate", toDate.getMillis());
			parameters.put("distance", distance);
			
			CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<> (
					Request.Method.POST, CINResources.getStringResource(R.string.api_route_screeningsByMovieIds), parameters.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							List<CINScreening> result = CINVolleyRequest.gson.fromJson(response,
									CINScreening.getDefaultCollectionType());
							callback.onScreeningReceived(result);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					callback.onErrorResponse(error);
				}
			});
			CINVolleyRequest.queue.add(volleyRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads all Screenings of the passed cinema, optionally grouped by movie.
	 *
	 * @param fromDate The starting date for the queried timespan
	 * @param toDate The ending date for the queried timespan
	 */
	public static void getScreeningsByCinemaID(String cinemaID, final boolean groupedByMovies,
	                                           DateTime fromDate, DateTime toDate,
	                                           final MovieAPIClientCallback callback) {
		try {
			String route;
			// groupedByMovies chooses both the route and, in the listener below, the parsed type.
			// The two must stay in step, or Gson would map the body onto the wrong model.
			if (groupedByMovies) {
				route = CINResources.getStringResource(R.string.api_route_screeningsByCinemaIdsMovieGrouped);
			} else {
				route = CINResources.getStringResource(R.string.api_route_screeningByCinemaIds);
			}
			
			JSONObject parameters = new JSONObject();
			JSONArray cinemaIds = new JSONArray();
			// The body expects a list of cinema ids, so the single id is wrapped in a one-element
			// array.
			cinemaIds.put(cinemaID);
			
			parameters.put("cinemaIds", cinemaIds);
			parameters.put("fromDate", fromDate.getMillis());
			parameters.put("toDate", toDate.getMillis());
			
			CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<> (
					Request.Method.POST, route,
					parameters.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Same flag as the route choice: grouped responses go to
							// onScreeningGroupsReceived and plain ones to onScreeningReceived.
							if (groupedByMovies) {
								List<CINScreeningGroup> result = CINVolleyRequest.gson.fromJson(response,
										CINScreeningGroup.getDefaultCollectionType());
								callback.onScreeningGroupsReceived(result);
							} else {
								List<CINScreening> result = CINVolleyRequest.gson.fromJson(response,
										CINScreening.getDefaultCollectionType());
								callback.onScreeningReceived(result);
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					callback.onErrorResponse(error);
				}
			});
			if(volleyRequest != null) {
				CINVolleyRequest.queue.add(volleyRequest);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like getScreeningsByMoviesAndLocation without the movie filter. The body carries only
	 * position, time window and distance.
	 */
	public static void getScreeningsByLocation(double currentLatitude, double currentLongitude,
	                                           DateTime fromDate, DateTime toDate, float distance,
                                               final MovieAPIClientCallback callback) {
		try {
			JSONObject parameters = new JSONObject();
			parameters.put("latitude", currentLatitude);
			parameters.put("longitude", currentLongitude);
			parameters.put("fromDate", fromDate.getMillis());
			parameters.put("toDate", toDate.getMillis());
			parameters.put("distance", distance);
			
			CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<>(
					Request.Method.POST, CINResources.getStringResource(R.string.api_route_screeningByLocation), parameters.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							List<CINScreening> result = CINVolleyRequest.gson.fromJson(response,
									CINScreening.getDefaultCollectionType());
							callback.onScreeningReceived(result);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					callback.onErrorResponse(error);
				}
			});
			
			CINVolleyRequest.queue.add(volleyRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void getMoviesByMovieIds(List<String> movieIds, int detailLevel,
	                                       final MovieAPIClientCallback callback) {
		try {
			JSONObject parameters = new JSONObject();
			JSONArray arrayIds = new JSONArray();
			
			// detailLevel is passed through as an integer and is not interpreted here.
			parameters.put("detailLevel", detailLevel);
			
			for(String movieId : movieIds) {
				arrayIds.put(movieId);
			}
			// Movie ids are sent as strings under "ids", while getMovieBulksByMovieIds sends
			// numeric ids under the same key.
			parameters.put("ids", arrayIds);
			
			CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<String>(
					Request.Method.POST, CINResources.getStringResource(R.string.api_route_movieByIds), parameters.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							List<CINMovie> result = CINVolleyRequest.gson.fromJson(response,
									CINMovie.getDefaultCollectionType());
							callback.onMovieListReceived(result);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Logs a fixed marker only, then forwards the error unchanged.
					CINApplication.logger.i("Error");
					callback.onErrorResponse(error);
				}
			});
			
			if(volleyRequest != null) {
				CINVolleyRequest.queue.add(volleyRequest);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The chart list is parsed as movies, so it reuses onMovieListReceived, the same callback as
	 * getMoviesByMovieIds.
	 */
	public static void getMovieCharts(String countryCode, final MovieAPIClientCallback callback) {
		CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<>(
				Request.Method.GET, CINResources.getStringResource(R.string.api_route_movieTopTen), null,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<CINMovie> result = CINVolleyRequest.gson.fromJson(response,
								CINMovie.getDefaultCollectionType());
						callback.onMovieListReceived(result);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onErrorResponse(error);
			}
		});
		
		CINVolleyRequest.queue.add(volleyRequest);
	}
	
	public static void getMovieBulksByMovieIds(List<Number> ids, int detailLevel,
	                                           final MovieAPIClientCallback callback) {
		try {
			JSONObject parameters = new JSONObject();
			parameters.put("detailLevel", detailLevel);
			JSONArray idArray = new JSONArray();
			for(Number id: ids) {
				// Any Number subtype is normalised to long, and a fractional value is truncated.
				// For example, 7.9 is sent as 7.
				idArray.put(id.longValue());
			}
			parameters.put("ids", idArray);
			CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<String>(
					Request.Method.POST, CINResources.getStringResource(R.string.api_route_movieBulkByIds),
					parameters.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Parsed as a list of CINMovieBulk and delivered to
							// onMovieBulkListReceived, the only method here that uses that
							// callback.
							List<CINMovieBulk> result = CINVolleyRequest.gson.fromJson(response,
									CINMovieBulk.getDefaultCollectionType());
							callback.onMovieBulkListReceived(result);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							callback.onErrorResponse(error);
						}
					}
			);
			CINVolleyRequest.queue.add(volleyRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
