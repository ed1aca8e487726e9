/*
 * Stand-in for the Google Play services Maps SDK class BitmapDescriptor, written for this project
 * from its callers: it only holds the marker image it was made from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
