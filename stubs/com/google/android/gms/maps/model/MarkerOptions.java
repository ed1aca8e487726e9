/*
 * Stand-in for the Google Play services Maps SDK class MarkerOptions, written for this project from
 * its callers: a builder that keeps the position and icon of a marker to add.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
