/*
 * Stand-in for the Google Play services location interface LocationListener, written for this
 * project from its callers.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
