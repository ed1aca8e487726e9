/*
 * Stand-in for the Google Play services Maps SDK interface LocationSource, written for this project
 * from its callers. The stand-in GoogleMap activates it with a listener that moves the map's
 * my-location.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }
}
