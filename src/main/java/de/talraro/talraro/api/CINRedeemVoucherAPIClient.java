/*
 * Redeems a voucher against a booking transaction and reports either the resulting CINVoucher or
 * an int error code. The POST body pairs the voucher code with the transaction id. The response
 * listener first looks for an "error" entry in the body, and only when there is none does it parse
 * a CINVoucher.
 */
package de.talraro.talraro.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import de.talraro.talraro.CINErrorHandler;
import de.talraro.talraro.R;
import de.talraro.talraro.model.CINVoucher;
import de.talraro.talraro.util.ui.CINResources;

import org.json.JSONException;
import org.json.JSONObject;

public class CINRedeemVoucherAPIClient {
	public interface ErrorAPIClientCallback {
		void onErrorReceived(int errorCode);
	}
	
	public interface RedeemVoucherClientCallback {
		void onRedeemVoucherCallbackReceived(CINVoucher voucher);
	}
	
	public static void redeemVoucher(String voucherCode, String bookingTransactionId,
			final RedeemVoucherClientCallback callback, final ErrorAPIClientCallback errorCallback) {
		try {
			JSONObject parameters = new JSONObject();
			parameters.put("voucherCode", voucherCode);
			parameters.put("bookingTransactionId", bookingTransactionId);
			CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<String>(
					Request.Method.POST,
					CINResources.getStringResource(R.string.api_route_redeem_voucher),
					parameters.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if(jsonObject.has("error")) {
									// getString returns the error value as text, which is then
									// parsed again as JSON. This works whether the body holds a
									// nested object or a string containing JSON.
									JSONObject jsonObjectError = new JSONObject(jsonObject.getString("error"));
									// An error entry without "errorCode" triggers neither
									// callback, so the caller hears nothing for that response.
									if(jsonObjectError.has("errorCode")) {
										errorCallback.onErrorReceived(jsonObjectError.getInt("errorCode"));
									}
								} else {
									CINVoucher result = CINVolleyRequest.gson.fromJson(response,
											new TypeToken<CINVoucher>() {
											}.getType());
									callback.onRedeemVoucherCallbackReceived(result);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// CINErrorHandler converts transport failures to an int code, so both
							// error paths reach onErrorReceived.
							errorCallback.onErrorReceived(CINErrorHandler.getErrorCode(error));
						}
					});
			CINVolleyRequest.queue.add(volleyRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
