/*
 * Stand-in for the Google Play services Maps SDK class Marker, written for this project from its
 * callers. Made by the stand-in GoogleMap.addMarker; remove() takes it off that map's marker list.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private final List<Marker> mMapMarkers;

    /** Used by the stand-in GoogleMap only: adds the marker to mapMarkers, the markers of that map. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mMapMarkers = mapMarkers;
        mMapMarkers.add(this);
    }

    /** Test hook (the SDK has it too; the app does not call it). */
    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
