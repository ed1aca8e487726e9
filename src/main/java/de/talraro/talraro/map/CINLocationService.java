/*
 * Tracks the device location through the fused location provider and reports each new fix as a
 * "CMD_LOCATION_CHANGED" event on the default EventBus, keeping the latest fix in a static field
 * for getLastLocation. The Google API client is static and built only by the first instance, so
 * connect and disconnect calls from any instance act on that one client. Separately, a Timer can
 * poll whether the GPS and network providers are enabled and call a status listener only when
 * either flag changes. Connection problems are posted as "CMD_LOCATION_SERVICES_ERROR" events with
 * a null location.
 */
package de.talraro.talraro.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.util.EventBusMessages.CINLocationMessageEvent;
import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * CINLocationService
 *
 * Initializes location managers.
 * Offers APIs for location data.
 * Send Events to the app via EventBusMessages.
 */
public class CINLocationService {

    /**
     * Called from the polling timer's background thread, not the UI thread, with the newly polled
     * state of both providers.
     */
    public interface CINLocationServiceStatusChangedListener {
        void locationServiceStatusChanged(boolean gpsEnabled, boolean networkEnabled);
    }

    /**
     * Static, so every instance sees the same fix; it stays null until the first update arrives
     * after a successful connect.
     */
    private static Location mLastLocationFromService;

    private static GoogleApiClient sGoogleApiClient;
    /**
     * Only set by the instance that builds the client; the connection callback reads that
     * instance's request.
     */
    private LocationRequest mLocationRequest;

    private CINLocationServiceStatusChangedListener mLocationServiceListener;
    private Timer mLocationTimer;
    /**
     * Last polled provider states; both start false and are written by isLocationServiceEnabled.
     */
    private boolean mGpsEnabled;
    private boolean mNetworkEnabled;

    public CINLocationService() {
        // Only builds the client; nothing is requested until connectGoogleServices is called and
        // onConnected fires.
        initGoogleServices();
    }

    /*
    Service Listener
     */

    public void registerLocationServiceStatusChangedListener(CINLocationServiceStatusChangedListener listener, int updateIntervalMs) {
        if (listener != null) {
            mLocationServiceListener = listener;
            // Each registration starts a new timer thread, and only the latest one is kept for
            // invalidate to cancel.
            mLocationTimer = new Timer("location_service_query_timer");
            // poll the provider states and notify the listener only when they change
            mLocationTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Snapshot the previous states before
                                            // isLocationServiceEnabled overwrites the shared
                                            // fields.
                                            boolean oldGpsEnabled = mGpsEnabled;
                                            boolean oldNetworkEnabled = mNetworkEnabled;
                                            // Called only for its effect on mGpsEnabled and
                                            // mNetworkEnabled; the return value is ignored.
                                            isLocationServiceEnabled();
                                            // Because both fields start false, the first tick
                                            // reports only if at least one provider is already
                                            // enabled.
                                            if (oldGpsEnabled != mGpsEnabled || oldNetworkEnabled != mNetworkEnabled) {
                                                mLocationServiceListener.locationServiceStatusChanged(mGpsEnabled, mNetworkEnabled);
                                            }
                                        }
                                    },
                    0, updateIntervalMs);
        }
    }

    /*
    getter method
     */

    public Location getLastLocation() {
        return mLastLocationFromService;
    }

    /*
    Google API handling
     */


    public void connectGoogleServices() {
        if (sGoogleApiClient != null) {
            // Asynchronous; the outcome arrives through onConnected or onConnectionFailed.
            sGoogleApiClient.connect();
        }
    }

    public void disconnectGoogleServices() {
        if (sGoogleApiClient != null) {
            if (sGoogleApiClient.isConnected()) {
                sGoogleApiClient.disconnect();
            }
        }
    }

    private void createLocationRequest() {
        // Asks for a balanced-power fix about once an hour (3600000 ms).
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(3600000);
    }

    private void initGoogleServices() {
        if (sGoogleApiClient == null) {
            createLocationRequest();
            // Create an instance of GoogleAPIClient.
            sGoogleApiClient = new GoogleApiClient.Builder(CINApplication.getContext())
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            CINApplication.logger.i("Google API services connected");
                            // Updates start only after each successful connection.
                            LocationServices.FusedLocationApi.requestLocationUpdates(sGoogleApiClient, mLocationRequest,
                                    new LocationListener() {
                                        @Override
                                        public void onLocationChanged(Location location) {
                                            mLastLocationFromService = location;
                                            EventBus.getDefault().post(new CINLocationMessageEvent("CMD_LOCATION_CHANGED", mLastLocationFromService));
                                        }
                                    });
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            CINApplication.logger.e("Google API service connection suspendend");
                            EventBus.getDefault().post(new CINLocationMessageEvent("CMD_LOCATION_SERVICES_ERROR", null));
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            CINApplication.logger.e("Google API service connection failed");
                            EventBus.getDefault().post(new CINLocationMessageEvent("CMD_LOCATION_SERVICES_ERROR", null));
                        }
                    })
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    public void invalidate() {
        mLocationTimer.cancel();
        mLocationTimer = null;
    }

    /**
     * isLocationServiceEnabled
     *
     * @return true if the GPS or the network provider is enabled
     */
    public boolean isLocationServiceEnabled() {
        LocationManager lm = (LocationManager) CINApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Reset first so that a provider whose query throws is reported as disabled.
        mGpsEnabled = false;
        mNetworkEnabled = false;

        try {
            mGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            mNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        // True when either provider is on, for example GPS off and network on.
        return (mNetworkEnabled || mGpsEnabled);
    }
}
