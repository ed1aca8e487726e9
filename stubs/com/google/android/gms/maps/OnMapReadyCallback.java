/*
 * Stand-in for the Google Play services Maps SDK interface OnMapReadyCallback, written for this
 * project from its callers.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
