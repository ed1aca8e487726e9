package de.talraro.talraro.api;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.R;
import de.talraro.talraro.model.CINCinema;
import de.talraro.talraro.util.ui.CINResources;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to communicate with cinema api.
 */
public class CINCinemaAPIClient {

    /**
     * Retreive all cinemas for a certain country.
     * @param countryCode Country code the cinemas should be retreived.
     * @param cinemaApiClientCallback Callback used to receive cinemas.
     */
    public static void getAllCinemasForCountryCode(String countryCode, String city, String district, CinemaAPIClientCallback cinemaApiClientCallback) {
        getAllCinemasForCountryCode(countryCode, city, district, null, 0, cinemaApiClientCallback);
    }

    /**
     * Retreive all cinemas for a certain country.
     * @param countryCode Country code the cinemas should be retreived.
     * @param location Location the cinemas should be retreived.
     * @param distance Distance the cinemas should be retreived.
     * @param cinemaApiClientCallback Callback used to receive cinemas.
     */
    public static void getAllCinemasForCountryCode(String countryCode, LatLng location, float distance, CinemaAPIClientCallback cinemaApiClientCallback) {
        getAllCinemasForCountryCode(countryCode, null, null, location, distance, cinemaApiClientCallback);
    }

    /**
     * Retreive all cinemas for a certain country.
     * @param countryCode Country code the cinemas should be retreived.
     * @param city City the cinemas should be retreived.
     * @param district District the cinemas should be retreived.
     * @param location Location the cinemas should be retreived.
     * @param distance Distance the cinemas should be retreived.
     * @param cinemaApiClientCallback Callback used to receive cinemas.
     */
    public static void getAllCinemasForCountryCode(String countryCode, final String city, final String district, final LatLng location, final float distance, final CinemaAPIClientCallback cinemaApiClientCallback) {

        CINVolleyRequest<String> stringRequest = null;
        try {
            if (location != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("latitude", location.latitude);
                jsonObject.put("distance", distance);
                jsonObject.put("longitude", location.longitude);
                stringRequest = new CINVolleyRequest<String>(
                        CINVolleyRequest.Method.POST,
                        CINResources.getStringResource(R.string.api_route_byLocation),
                        jsonObject.toString(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                List<CINCinema> cinemas = CINVolleyRequest.gson.<List<CINCinema>>fromJson(response, CINCinema.getDefaultCollectionType());
                                cinemaApiClientCallback.onCinemasReceived(cinemas);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CINApplication.logger.i(error.getMessage());
                        Toast.makeText(CINApplication.getContext(), CINResources.getStringResource(R.string.api_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                if (city == null || city.isEmpty() || district == null || district.isEmpty()) {
                    if (city != null && !city.isEmpty()) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("city", city);
                        stringRequest = new CINVolleyRequest<String>(
                                CINVolleyRequest.Method.POST,
                                CINResources.getStringResource(R.string.api_route_byCity),
                                jsonObject.toString(),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        List<CINCinema> cinemas = CINVolleyRequest.gson.<List<CINCinema>>fromJson(response, CINCinema.getDefaultCollectionType());
                                        cinemaApiClientCallback.onCinemasReceived(cinemas);
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                CINApplication.logger.i(error.getMessage());
                                Toast.makeText(CINApplication.getContext(), CINResources.getStringResource(R.string.api_error_message), Toast.LENGTH_LONG).show();
                                cinemaApiClientCallback.onCinemasReceived(new ArrayList<CINCinema>());
                            }
                        });
                    }
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("district", district);
                    jsonObject.put("city", city);
                    stringRequest = new CINVolleyRequest<String>(
                            CINVolleyRequest.Method.POST,
                            CINResources.getStringResource(R.string.api_route_byDistrict),
                            jsonObject.toString(),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    List<CINCinema> cinemas = CINVolleyRequest.gson.<List<CINCinema>>fromJson(response, CINCinema.getDefaultCollectionType());
                                    cinemaApiClientCallback.onCinemasReceived(cinemas);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CINApplication.logger.i(error.getMessage());
                            Toast.makeText(CINApplication.getContext(), CINResources.getStringResource(R.string.api_error_message), Toast.LENGTH_LONG).show();
                            cinemaApiClientCallback.onCinemasReceived(new ArrayList<CINCinema>());
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (stringRequest != null)
            CINVolleyRequest.queue.add(stringRequest);
    }

    /**
     * Search cinemas for a certain country.
     * @param countryCode Country code the cinemas should be retreived.
     * @param names Names for the search filter.
     * @param cinemaApiClientCallback Callback used to receive cinemas.
     */
    public static void searchCinemasForCountryCode(String countryCode, String names, CinemaAPIClientCallback cinemaApiClientCallback) {

    }

    /**
     * Retreive cinemas for a certain country.
     * @param countryCode Country code the cinemas should be retreived.
     * @param city City the cinemas should be retreived.
     * @param cinemaApiClientCallback Callback used to receive cinemas.
     */
    public static void getCinemasForCountryCode(String countryCode, ArrayList<String> city, CinemaAPIClientCallback cinemaApiClientCallback) {

    }

    /**
     * Retreive reduced cinemas for a list of cinema ids.
     * @param cinemaIds Ids of the cinemas that should be retreived.
     * @param cinemaApiClientCallback Callback used to receive reduced cinemas.
     */
    public static void getAllCinemasReducedForCinemaIds(List<String> cinemaIds, final CinemaAPIClientCallback cinemaApiClientCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (String cinemaId : cinemaIds) {
                jsonArray.put(cinemaId);
            }
            jsonObject.put("ids", jsonArray);
            CINVolleyRequest<String> stringRequest = new CINVolleyRequest<String>(
                    CINVolleyRequest.Method.POST,
                    CINResources.getStringResource(R.string.api_route_byCinemaIds),
                    jsonObject.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            List<CINCinema> cinemas = CINVolleyRequest.gson.<List<CINCinema>>fromJson(response, CINCinema.getDefaultCollectionType());
                            cinemaApiClientCallback.onCinemasReceived(cinemas);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CINApplication.logger.i(error.getMessage());
                    Toast.makeText(CINApplication.getContext(), CINResources.getStringResource(R.string.api_error_message), Toast.LENGTH_LONG).show();
                }
            });
            CINVolleyRequest.queue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retreive all cinemas for a certain country.
     * @param countryCode Country code the cinemas should be retreived.
     * @param name Name for the search filter.
     * @param cinemaApiClientCallback Callback used to receive cinemas.
     */
    public static void getAllCinemasForCountryCode(String countryCode, String name, final CinemaAPIClientCallback cinemaApiClientCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            CINVolleyRequest<String> stringRequest = new CINVolleyRequest<String>(
                    CINVolleyRequest.Method.POST,
                    CINResources.getStringResource(R.string.api_route_byName),
                    jsonObject.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            List<CINCinema> cinemas = CINVolleyRequest.gson.<List<CINCinema>>fromJson(response, CINCinema.getDefaultCollectionType());
                            cinemaApiClientCallback.onCinemasReceived(cinemas);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CINApplication.logger.i(error.getMessage());
                    Toast.makeText(CINApplication.getContext(), CINResources.getStringResource(R.string.api_error_message), Toast.LENGTH_LONG).show();
                }
            });
            CINVolleyRequest.queue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This interface is used as a callback for value of cinemas.
     */
    public interface CinemaAPIClientCallback {

        /**
         * Callback called when cinemas are received from API.
         * @param cinemas List of cinemas returned from API.
         */
        void onCinemasReceived(List<CINCinema> cinemas);

    }


}
