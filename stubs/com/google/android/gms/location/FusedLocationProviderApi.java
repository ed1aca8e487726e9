/*
 * Stand-in for the Google Play services location API FusedLocationProviderApi, written for this
 * project from its callers. Location updates are handed on to Android's own LocationManager: a
 * request registers a listener for each of the GPS and network providers that exist, on the main
 * looper, and forwards every fix to the given LocationListener (the request's interval is not
 * applied, so each location the LocationManager reports arrives). As the fused provider answers a
 * request soon with the device's current location, the newest last known location of those
 * providers, if any, is handed on first (posted to the main looper). The listeners are removed when
 * the client disconnects.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        Location last = null;
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, forwarder, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        }
        final Location current = last;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (client.isConnected()) {
                        forwarder.onLocationChanged(current);
                    }
                }
            });
        }
        client.addDisconnectAction(new Runnable() {
            @Override
            public void run() {
                locationManager.removeUpdates(forwarder);
            }
        });
    }
}
