/*
 * Handles the two network steps of a ticket payment: fetching a client token, and submitting a
 * purchase with a booking transaction id, an amount, a payment nonce and an optional voucher code.
 * Each method takes separate success and error callbacks. CINErrorHandler turns transport failures
 * into an int code, and the purchase also maps error objects found inside a successful response to
 * codes. Caching is disabled on both requests, and the purchase request gets its own long timeout
 * with a single attempt.
 */
package de.talraro.talraro.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import de.talraro.talraro.CINErrorHandler;
import de.talraro.talraro.R;
import de.talraro.talraro.model.CINPaymentInfoDataContainer;
import de.talraro.talraro.util.ui.CINResources;

import org.json.JSONException;
import org.json.JSONObject;

public class CINPaymentApiClient {
	
	public interface BuyTicketsAPIClientCallback {
		void onBuyTicketsCallbackReceived(CINPaymentInfoDataContainer paymentInfoDataContainer);
	}
	
	public interface ErrorBuyTicktesCallback {
		void onBuyTicketsErrorReceived(int errorCode);
	}
	
	public interface ClientTokenAPIClientCallback {
		void onClientTokenReceived(String clientToken);
	}
	
	public interface ErrorClientTokenCallback {
		void onErrorReceived(int errorCode);
	}
	
	/**
	 * 3 * 60 * 1000 = 180000 ms, so the purchase call has three minutes to answer.
	 */
	private static final int BUY_TICKET_REQUEST_TIMEOUT = 3 * 60 * 1000;
	
	public static void getClientToken(final ClientTokenAPIClientCallback callback,
	                                  final ErrorClientTokenCallback errorCallback) {
		CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<>(
				Request.Method.GET,
				CINResources.getStringResource(R.string.api_route_payment_client_token_release),
				null,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The token is read from the "clientToken" field. If the body is not
							// JSON or lacks that field, the JSONException is only printed and
							// neither callback fires.
							JSONObject jsonObject = new JSONObject(response);
							callback.onClientTokenReceived(jsonObject.getString("clientToken"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorCallback.onErrorReceived(CINErrorHandler.getErrorCode(error));
					}
				});
		volleyRequest.setCacheEnabled(false);
		CINVolleyRequest.queue.add(volleyRequest);
	}
	
	public static void buyTicketsWithTransactionId(String bookingTransactionId,
	                                               String amount, String nonce, String voucherCode,
	                                               final BuyTicketsAPIClientCallback callback,
	                                               final ErrorBuyTicktesCallback errorCallback) {
		try {
			JSONObject parameters = new JSONObject();
			parameters.put("bookingTransactionId", bookingTransactionId);
			parameters.put("fullAmount", amount);
			parameters.put("braintreeNonce", nonce);
			// voucherCode is optional: a null leaves the key out of the body entirely rather than
			// sending a null value.
			if(voucherCode != null) {
				parameters.put("voucherCode", voucherCode);
			}
			
			CINVolleyRequest<String> volleyRequest = new CINVolleyRequest<>(
					Request.Method.POST,
					CINResources.getStringResource(R.string.api_route_payment_buy_release),
					parameters.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonResponse = new JSONObject(response);
								// A successful HTTP response can still describe a failure in an
								// "error" object, so that object is checked before the body is
								// parsed as a payment result.
								if (jsonResponse.has("error")) {
									JSONObject errorJson = jsonResponse.getJSONObject("error");
									// An error object with a description or a code is passed to
									// CINErrorHandler to get the code. A bare error object yields
									// -1, and so does a null parse result below.
									if(errorJson.has("errorDescription") || errorJson.has("errorCode")) {
										errorCallback.onBuyTicketsErrorReceived(CINErrorHandler.getErrorCode(errorJson));
									} else {
										errorCallback.onBuyTicketsErrorReceived(-1);
									}
								} else {
									CINPaymentInfoDataContainer result = CINVolleyRequest.gson.fromJson(
											response,
											new TypeToken<CINPaymentInfoDataContainer>() {
											}.getType());
									if (result != null) {
										callback.onBuyTicketsCallbackReceived(result);
									} else {
										errorCallback.onBuyTicketsErrorReceived(-1);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							errorCallback.onBuyTicketsErrorReceived(CINErrorHandler.getErrorCode(error));
						}
					});
			// Long timeout, no retries and no backoff for the purchase request
			volleyRequest.setRetryPolicy(new DefaultRetryPolicy(BUY_TICKET_REQUEST_TIMEOUT,
					0,
					0.0F));
			volleyRequest.setCacheEnabled(false);
			// With zero retries set above, Volley sends this purchase POST once and does not
			// resend it after a timeout.
			CINVolleyRequest.queue.add(volleyRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
