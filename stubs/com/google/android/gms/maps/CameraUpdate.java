/*
 * Stand-in for the Google Play services Maps SDK class CameraUpdate, written for this project from
 * its callers: the target and zoom a camera move goes to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
