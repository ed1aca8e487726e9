/*
 * Looks up a single film person by exact name. It sends a POST with the body {"name":
 * searchString} and returns the parsed CINPerson through CINPersonAPIClientCallback. If building
 * the body throws JSONException, no request is sent and the callback never runs.
 */
package de.talraro.talraro.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.talraro.talraro.R;
import de.talraro.talraro.model.CINPerson;
import de.talraro.talraro.util.ui.CINResources;

import org.json.JSONException;
import org.json.JSONObject;

public class CINPersonAPIClient {
	public interface CINPersonAPIClientCallback {
		void onPersonReceived(CINPerson person);
	}

	public static void getPersonForExactName(String searchString, final CINPersonAPIClientCallback callback) {
		try {
			JSONObject parameters = new JSONObject();
			parameters.put("name", searchString);

			CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<>(Request.Method.POST,
					CINResources.getStringResource(R.string.api_route_moviePersonByExactName),
					parameters.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							CINPerson result = CINVolleyRequest.gson.fromJson(response, CINPerson.class);
							callback.onPersonReceived(result);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error is delivered as null, so the caller gets
							// onPersonReceived in either case and must handle null.
							callback.onPersonReceived(null);
						}
					}
			);
			CINVolleyRequest.queue.add(volleyRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
