/*
 * Stand-in for the Google Play services Maps SDK class GoogleMap, written for this project from its
 * callers. Nothing is drawn; the map keeps its markers, camera, padding, my-location state and
 * listeners, and fires the listeners the way the app expects:
 * - the camera-change listener after each camera move (posted to the main thread, as the real map
 *   reports a move after it happened);
 * - the my-location-change listener when the location source reports a location while
 *   my-location is enabled;
 * - the marker-click listener through the test hook clickMarker(Marker).
 * Test hooks (not SDK members): getMarkers(), clickMarker(Marker).
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private int[] mPadding = new int[4];
    private boolean mMyLocationEnabled;
    private Location mMyLocation;
    private LocationSource mLocationSource;
    private boolean mLocationSourceActive;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    private final LocationSource.OnLocationChangedListener mLocationSourceListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!mMyLocationEnabled) {
                return;
            }
            mMyLocation = location;
            if (mOnMyLocationChangeListener != null) {
                mOnMyLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, mMarkers);
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = new CameraPosition(update.mTarget, update.mZoom);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(mCameraPosition);
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding = new int[]{left, top, right, bottom};
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        updateLocationSource();
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public Location getMyLocation() {
        return mMyLocation;
    }

    public void setLocationSource(LocationSource source) {
        if (mLocationSourceActive) {
            mLocationSource.deactivate();
            mLocationSourceActive = false;
        }
        mLocationSource = source;
        updateLocationSource();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /** Test hook: the markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    /**
     * Test hook: a tap on the marker. Calls the marker-click listener and returns what it returned
     * (false if there is none). The map's default handling of a tap (info window, centring) is not
     * modelled.
     */
    public boolean clickMarker(Marker marker) {
        return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
    }

    /** The location source is active while my-location is enabled. */
    private void updateLocationSource() {
        if (mLocationSource == null) {
            return;
        }
        if (mMyLocationEnabled && !mLocationSourceActive) {
            mLocationSourceActive = true;
            mLocationSource.activate(mLocationSourceListener);
        } else if (!mMyLocationEnabled && mLocationSourceActive) {
            mLocationSourceActive = false;
            mLocationSource.deactivate();
        }
    }
}
