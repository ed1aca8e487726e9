package de.talraro.talraro.api;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import de.talraro.talraro.CINErrorHandler;
import de.talraro.talraro.R;
import de.talraro.talraro.model.CINAllocateSeats;
import de.talraro.talraro.model.CINSeatChoiseRequest;
import de.talraro.talraro.model.CINSeatPlan;
import de.talraro.talraro.model.CINUserTicket;
import de.talraro.talraro.util.ui.CINResources;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to communicate with booking api.
 */
public class CINBookingApiClient {

    /**
     * Retreive booking ids of user.
     * @param bookingIdsAPIClientCallback Callback used to receive booking ids.
     * @param errorCallback Error Callback used to receive errors.
     */
    public static void getBookingIds(final BookingIdsAPIClientCallback bookingIdsAPIClientCallback, final ErrorAPIClientCallback errorCallback) {
        CINVolleyRequest<String> stringRequest = new CINVolleyRequest<String>(
                CINVolleyRequest.Method.GET,
                CINResources.getStringResource(R.string.api_route_booking_transaction_ids_by_user),
                null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<String> bookingIds = CINVolleyRequest.gson.<List<String>>fromJson(response, new TypeToken<List<String>>() {
                        }.getType());
                        bookingIdsAPIClientCallback.onBookingIdsReceived(bookingIds);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorCallback.onErrorReceived(CINErrorHandler.getErrorCode(error));
            }
        });
        stringRequest.setCacheEnabled(false);
        CINVolleyRequest.queue.add(stringRequest);
    }

    /**
     * Book a seat plan for a certain screening.
     * @param seatChoiseRequests List of seats that should be booked.
     * @param bookingTransactionId Id of the booking.
     * @param allocateSeatsCallback Callback used to receive allocate seats object.
     * @param errorCallback Callback used to receive errors.
     */
    public static void allocateSeats(final List<CINSeatChoiseRequest> seatChoiseRequests, final String bookingTransactionId, final AllocateSeatsAPIClientCallback allocateSeatsCallback, final ErrorAPIClientCallback errorCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bookingTransactionId", bookingTransactionId);
            jsonObject.put("seatChoices", new JSONArray(CINVolleyRequest.gson.toJson(seatChoiseRequests)));
            CINVolleyRequest<String> stringRequest = new CINVolleyRequest<String>(
                    CINVolleyRequest.Method.POST,
                    CINResources.getStringResource(R.string.api_route_booking_allocate_seats),
                    jsonObject.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Check for an error object in the response
                           try {
                               JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("error"))  {

                                    JSONObject error = jsonObject.getJSONObject("error");

                                    if (error.has("errorDescription") || error.has("errorCode")) {
                                        errorCallback.onErrorReceived(CINErrorHandler.getErrorCode(error));
                                    } else {
                                        errorCallback.onErrorReceived(-1);
                                    }

                                } else {
                                    CINAllocateSeats allocateSeats = CINVolleyRequest.gson.<CINAllocateSeats>fromJson(response, new TypeToken<CINAllocateSeats>() {
                                    }.getType());
                                    if (allocateSeats != null && allocateSeats.getBookingTransactionId() != null && allocateSeats.getTicketInfoDataContainer() != null) {
                                        allocateSeatsCallback.onAllocateSeatsCallbackReceived(allocateSeats);
                                    } else {
                                        errorCallback.onErrorReceived(-1);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                errorCallback.onErrorReceived(-1);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    errorCallback.onErrorReceived(CINErrorHandler.getErrorCode(error));
                }
            });
            CINVolleyRequest.queue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retreive seat plan for a certain screening.
     * @param screeningId Id of screening the seat plan should be retrieved.
     * @param seatPlanAPIClientCallback Callback used to receive seat plan.
     * @param errorCallback Callback used to receive errors.
     */
    public static void getSeatPlan(final String screeningId, final SeatPlanAPIClientCallback seatPlanAPIClientCallback, final ErrorAPIClientCallback errorCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("screeningId", screeningId);
            CINVolleyRequest<String> stringRequest = new CINVolleyRequest<String>(
                    CINVolleyRequest.Method.POST,
                    CINResources.getStringResource(R.string.api_route_booking_seat_plan_by_screening_id),
                    jsonObject.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            CINSeatPlan seatPlan = CINVolleyRequest.gson.<CINSeatPlan>fromJson(response, new TypeToken<CINSeatPlan>() {
                            }.getType());
                            if (seatPlan != null && seatPlan.getSeatDataContainer() != null) {
                                seatPlanAPIClientCallback.onSeatPlanReceived(seatPlan);
                            } else {
                                errorCallback.onErrorReceived(-402);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    errorCallback.onErrorReceived(-1);
                }
            });
            stringRequest.setCacheEnabled(false);
            CINVolleyRequest.queue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retreive user tickets for a certain booking id.
     * @param bookingTransactionId Id of booking which contains tickets.
     * @param ticketsAPIClientCallback Callback used to receive user tickets.
     * @param errorCallback Callback used to receive errors.
     */
    public static void getUserTickets(final String bookingTransactionId, final TicketsAPIClientCallback ticketsAPIClientCallback, final ErrorAPIClientCallback errorCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bookingTransactionId", bookingTransactionId);

            CINVolleyRequest<String> stringRequest = new CINVolleyRequest<String>(
                    CINVolleyRequest.Method.POST,
                    CINResources.getStringResource(R.string.api_route_user_tickets_release),
                    jsonObject.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            CINUserTicket userTicket = CINVolleyRequest.gson.<CINUserTicket>fromJson(response, CINUserTicket.getDefaultType());
                            if (userTicket != null) {
                                if (userTicket.getBookingTransactionId() == null || userTicket.getBookingTransactionId().length() == 0) {
                                    userTicket.setBookingTransactionId(bookingTransactionId);
                                }
                                userTicket.setLoaded(true);
                                ticketsAPIClientCallback.onTicketsReceived(userTicket);
                            } else {
                                CINUserTicket unloadedTicket = new CINUserTicket();
                                unloadedTicket.setLoaded(false);
                                unloadedTicket.setBookingTransactionId(bookingTransactionId);
                                ticketsAPIClientCallback.onTicketsReceived(unloadedTicket);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    errorCallback.onErrorReceived(-1);
                }
            });
            CINVolleyRequest.queue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This interface is used as a callback for value of booking ids.
     */
    public interface BookingIdsAPIClientCallback {

        /**
         * Callback called when booking ids are received from API.
         * @param bookingIds
         */
        void onBookingIdsReceived(List<String> bookingIds);

    }

    /**
     * This interface is used as a callback for value of allocate seats.
     */
    public interface AllocateSeatsAPIClientCallback {

        /**
         * Callback called when allocate seats are received from API.
         * @param allocateSeats Allocate seats object returned from API.
         */
        void onAllocateSeatsCallbackReceived(CINAllocateSeats allocateSeats);

    }

    /**
     * This interface is used as a callback for getSeatPlan respectively the seat plan call.
     */
    public interface SeatPlanAPIClientCallback {

        /**
         * Callback called when seat plan is received from API.
         * @param seatPlan Seat plan object returned from API.
         */
        void onSeatPlanReceived(CINSeatPlan seatPlan);

    }

    /**
     * This interface is used as a callback for getTickets respectively the tickets call.
     */
    public interface TicketsAPIClientCallback {

        /**
         * Callback called when ticket is received from API.
         * @param userTicket User ticket object returned from API.
         */
        void onTicketsReceived(CINUserTicket userTicket);

    }

    /**
     * This interface is used as a callback for QR code.
     */
    public interface QRCodeReceivedCallback {

        /**
         * Callback called when QR code is received from API.
         * @param bitmap Bitmap of QR code returned from API.
         */
        void onQRCodeReceived(Bitmap bitmap);

    }

    /**
     * This interface is used as a callback for error.
     */
    public interface ErrorAPIClientCallback {

        /**
         * Callback called when error is received from API.
         * @param errorCode errorCode of error returned from API.
         */
        void onErrorReceived(int errorCode);

    }

    /**
     * This interface is used as a callback for null object.
     */
    public interface NullTicketErrorCallback {

        /**
         * Callback called when an object received from API is null.
         */
        void onNullTicketReceived();

    }


}
