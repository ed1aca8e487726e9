/*
 * Drives a Google map fragment that shows cinema markers around a location, optionally narrowed to
 * one movie's screenings or to e-ticket cinemas. After setupMap obtains the map asynchronously,
 * the first location fix centres the camera and triggers a load. Camera moves are rounded to two
 * decimals and trigger a reload only when the rounded point changes. updateAnnotations chooses the
 * location path or the movie path, fetches through the API clients and adds markers for new
 * cinemas. It then removes markers for cinemas missing from the latest result. A marker-to-cinema
 * map lets marker clicks open the matching cinema fragment, and a static CINMapState exposes the
 * rounded location and API zoom to other code.
 */
package de.talraro.talraro.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.CINEventsTracker;
import de.talraro.talraro.api.CINCinemaAPIClient;
import de.talraro.talraro.api.CINMovieAPIClient;
import de.talraro.talraro.fragments.CINCinemaScreeningsFragment;
import de.talraro.talraro.fragments.CINCinemaTicketsFragment;
import de.talraro.talraro.fragments.CINMapFragment;
import de.talraro.talraro.model.CINCinema;
import de.talraro.talraro.model.CINMovie;
import de.talraro.talraro.model.CINMovieBulk;
import de.talraro.talraro.model.CINScreening;
import de.talraro.talraro.model.CINScreeningGroup;
import de.talraro.talraro.util.CINCollectionUtil;
import de.talraro.talraro.util.CINDateUtil;
import de.talraro.talraro.util.CINPlayServicesUtil;
import de.talraro.talraro.util.EventBusMessages.CINDefaultMessageEvent;
import de.talraro.talraro.util.EventBusMessages.CINLocationMessageEvent;
import de.talraro.talraro.util.ui.CINResources;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class CINMapController {

    /**
     * Shared across instances and replaced by every new controller; the location and camera
     * handlers write the rounded location and API zoom into it.
     */
    private static CINMapState sCurrentMapState;

    /**
     * Top map padding, 96 dp converted to pixels once when the class loads.
     */
    private static final int MAP_CURRENT_LOCATION_TOP_MARGIN = (int) CINResources.dpToPx(96);
    private static final float DEFAULT_MAP_ZOOM = 13;
    /**
     * Below this camera zoom updateAnnotations fetches nothing and existing markers are left in
     * place.
     */
    private static final float MAP_ZOOM_THRESHOLD = 10;
    /**
     * Two decimal places, about 1.1 km of latitude per step, so small pans inside one step cause
     * no reload.
     */
    private static final int DEFAULT_MAP_ROUNDING_FRACTION = 2;

    /**
     * When equal to CINMapFragment.kFILTER_TICKETS_CINEMAS, only cinemas with iseTicket() true get
     * markers.
     */
    private int mFilter;
    private GoogleMap mMap;
    /**
     * Once true, later location fixes stop recentring the camera; the camera handler sets it on
     * any camera change with a valid target.
     */
    private boolean mUserDidMoveCamera = false;
    /**
     * Rounded position that follows the first fix and later camera moves; compared against each
     * new rounded camera target.
     */
    private LatLng mCurrentLocation;
    /**
     * Explicitly chosen rounded location that fetches prefer over mCurrentLocation; a camera move
     * to a new rounded point clears it.
     */
    private LatLng mSelectedLocation;
    private CINMovie mSelectedMovie;
    /**
     * Screening groups for the selected movie keyed by cinema id; marker clicks read from it, and
     * it is null when no movie query has completed.
     */
    private Map<String, CINScreeningGroup> mCurrentScreeningGroupForSelectedMovie;
    private SupportMapFragment mMapView;
    private boolean mIsInitialized = false;
    /**
     * Links each marker to its cinema for click handling; creation uses containsValue, and so
     * CINCinema equality, to skip cinemas already shown.
     */
    private Map<Marker, CINCinema> mMarkerCinemaMap;
    /**
     * Set by the custom LocationSource on activate and cleared on deactivate; onEvent forwards
     * fixes to it.
     */
    LocationSource.OnLocationChangedListener mLocationChangedListener;
    private Context context;

    /*
    getter/setter
     */

    public static CINMapState getCurrentMapState() {
        return sCurrentMapState;
    }

    public CINMapController(Context context, SupportMapFragment mapView) {
        this.mMapView = mapView;
        this.mMarkerCinemaMap = new HashMap<>();
        // Assigns the static state, so creating a controller resets what getCurrentMapState
        // returns.
        this.sCurrentMapState = new CINMapState();
        this.context = context;
    }


    /*
    Map Setup
     */

    public void setupMap() {
        // The context must be an Activity, since it is cast for the Play Services check.
        if (CINPlayServicesUtil.checkPlayServices((Activity) context)) {
            setUpMapIfNeeded();
        }
    }

    public void setupMapForCinema(final CINCinema cinema) {
        // Builds a static single-cinema map only once; no camera, location or click listeners are
        // installed, so no reloads happen on this path.
        if (CINPlayServicesUtil.checkPlayServices((Activity) context) && mMap == null) {
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    mMap.setMyLocationEnabled(false);

                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cinema.getLocation(), DEFAULT_MAP_ZOOM));
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(cinema.getLocation())
                            .icon(BitmapDescriptorFactory.fromBitmap(CINResources.createMapIconWithCinemaName(cinema.getName(), cinema.iseTicket(), true)));
                    Marker marker = mMap.addMarker(markerOptions);
                    mMarkerCinemaMap.put(marker, cinema);
                }
            });
        }
    }

    public boolean isMapAvailable() {
        return (mMap != null);
    }

    /**
     * setSelectedLocation
     * It sets a new location and updates the current markers on the map.
     * If a movie is selected it does not show movie filtering anymore
     *
     * @param latlng location to be set
     */
    public void setSelectedLocation(LatLng latlng, int newFilter) {
        mFilter = newFilter;
        // Moves the camera before the selection is stored; the marker refresh below uses the new
        // camera zoom for the API request.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, DEFAULT_MAP_ZOOM));
        mSelectedMovie = null;
        if (mCurrentScreeningGroupForSelectedMovie != null) {
            mCurrentScreeningGroupForSelectedMovie.clear();
        }
        // The pending cinema callback in updateAnnotationsForSelectedMovie checks this field for
        // null, so results for the dropped movie are not drawn.
        mCurrentScreeningGroupForSelectedMovie = null;

        // Rounded in the same way as camera targets, so later equality checks compare like with
        // like.
        mSelectedLocation = roundLatLng(latlng, DEFAULT_MAP_ROUNDING_FRACTION);
        CINMapController.getCurrentMapState().currentLocation = roundLatLng(latlng, DEFAULT_MAP_ROUNDING_FRACTION);
        // Cleared first because the create methods skip cinemas that already have markers and
        // would otherwise keep old icons.
        removeAllMarkers();
        updateAnnotations();
    }

    /**
     * refreshMarkers
     * Refresh mapMarkers
     */
    public void refreshMarkers() {
        removeAllMarkers();
        updateAnnotations();
    }

    public void setSelectedMovie(CINMovie movie, int newFilter) {
        mFilter = newFilter;
        // Keeps any mSelectedLocation, which the movie fetch prefers over the current location.
        mSelectedMovie = movie;
        removeAllMarkers();
        updateAnnotations();
    }


    /**
     * onEvent
     * <p/>
     * Forwards a location change event to the listener of the map's
     * location source.
     *
     * @param event CINLocationMessageEvent
     */
    public void onEvent(CINLocationMessageEvent event) {
        // Only location-change commands are handled; the fix reaches the map's my-location layer
        // through the listener handed over by activate.
        if (event.getCommand().compareTo("CMD_LOCATION_CHANGED") == 0) {
            if (mLocationChangedListener != null) {
                mLocationChangedListener.onLocationChanged(event.getLocation());
            }
        }
    }


    /*
    Map Setup (private)
     */

    private void setUpMapIfNeeded() {
        if (mMap == null) {
            // Listeners are installed only on the first successful map callback, since later calls
            // see mMap set and do nothing.
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;

                    if (mMap != null) {
                        mMap.setMyLocationEnabled(true);
                        // Replaces the map's own location provider, so the my-location dot follows
                        // only the fixes that onEvent forwards.
                        mMap.setLocationSource(new LocationSource() {
                            @Override
                            public void activate(OnLocationChangedListener onLocationChangedListener) {
                                mLocationChangedListener = onLocationChangedListener;
                            }

                            @Override
                            public void deactivate() {
                                mLocationChangedListener = null;
                            }
                        });


                        // Fires with the locations this source delivers, which drives the first
                        // centring and later recentring.
                        mMap.setOnMyLocationChangeListener(mOnMyLocationChangedListener);
                        mMap.setOnCameraChangeListener(mOnCameraChangeListener);
                        // Keeps the top 96 dp of the map clear of map controls and shifts the
                        // visual centre down.
                        mMap.setPadding(0, MAP_CURRENT_LOCATION_TOP_MARGIN, 0, 0);

                        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                // Every marker added on this path is recorded in the map, so the
                                // lookup finds its cinema.
                                CINCinema selectedCinema = mMarkerCinemaMap.get(marker);
                                CINEventsTracker.getInstance().trackHomeEventMapPinWithCinema(selectedCinema.getName(), selectedCinema.getCity(), selectedCinema.iseTicket());
                                if (mSelectedMovie != null) {
                                    CINCinemaTicketsFragment ticketsDetailFragment = new CINCinemaTicketsFragment();
                                    // With a movie selected, opens the tickets view with that
                                    // cinema's screening group, looked up by cinema id.
                                    ticketsDetailFragment.setData(mCurrentScreeningGroupForSelectedMovie.get(selectedCinema.getCinemaId()), selectedCinema);
                                    CINApplication.getFragmentManager().pushFragment(ticketsDetailFragment);
                                } else {
                                    CINCinemaScreeningsFragment detailsFragment = new CINCinemaScreeningsFragment();
                                    detailsFragment.setCinema(selectedCinema);
                                    CINApplication.getFragmentManager().pushFragment(detailsFragment);
                                }
                                // Returning false keeps the map's default click behaviour,
                                // centring on the marker and showing its info window, in addition
                                // to pushing the fragment.
                                return false;
                            }
                        });

                    }
                }
            });
        }
    }

    /*
    Map movement handling
     */

    GoogleMap.OnMyLocationChangeListener mOnMyLocationChangedListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            CINApplication.logger.i("my location changed");

            LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (!mIsInitialized) {
                // mCurrentLocation is set below before the camera change from this move is
                // handled, so that change finds an equal rounded point and does not fetch twice.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, DEFAULT_MAP_ZOOM));
                mIsInitialized = true;
                mCurrentLocation = roundLatLng(myLatLng, DEFAULT_MAP_ROUNDING_FRACTION);
                // change map state
                sCurrentMapState.currentLocation = mCurrentLocation;
                // Stores the API zoom for the default camera zoom 13, which mapZoomToApiZoom turns
                // into 5.
                sCurrentMapState.currentMapZoom = mapZoomToApiZoom(DEFAULT_MAP_ZOOM);
                updateAnnotations();
            } else if (!mUserDidMoveCamera) {
                // Keeps following the device until the camera has been moved.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, DEFAULT_MAP_ZOOM));
            }
        }
    };

    GoogleMap.OnCameraChangeListener mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Targets near the origin are ignored entirely, so they neither set the move flag nor
            // trigger a load.
            if (isValidPosition(cameraPosition.target)) {
                mUserDidMoveCamera = true;
                LatLng tmpLatLng = roundLatLng(cameraPosition.target, DEFAULT_MAP_ROUNDING_FRACTION);

                /* check if the position we moved to is different from the previous one */
                if (mCurrentLocation == null || !mCurrentLocation.equals(tmpLatLng)) {
                    mSelectedLocation = null;
                    mCurrentLocation = tmpLatLng;
                    sCurrentMapState.currentLocation = mCurrentLocation;
                    // Uses the live camera zoom, so zooming across a mapping step also changes the
                    // API radius.
                    sCurrentMapState.currentMapZoom = mapZoomToApiZoom(mMap.getCameraPosition().zoom);
                    updateAnnotations();
                }
            }
        }
    };

    /**
     * isValidPosition
     * Check that latitude and longitude are not both below 0.1
     */
    private boolean isValidPosition(LatLng latlng) {
        // Invalid only when both values are under 0.1: (0.05, 50) passes, but (-30, -50) is
        // rejected.
        return (latlng.latitude < 0.1) && (latlng.longitude < 0.1) ? false : true;
    }

    /*
    Map Utility
     */

    /**
     * roundLatLng
     * Round the location to a certain digit
     *
     * @param value location to round
     * @param frac  number of decimal places
     */
    private LatLng roundLatLng(LatLng value, int frac) {
        // Scales, rounds to a whole number and scales back: with frac 2, 52.5167 becomes 5251.67,
        // then 5252, then 52.52, and 13.3833 becomes 13.38.
        double tmpLatitude = Math.round(Math.pow(10, frac) * value.latitude) / Math.pow(10, frac);
        double tmpLongitude = Math.round(Math.pow(10, frac) * value.longitude) / Math.pow(10, frac);
        return new LatLng(tmpLatitude, tmpLongitude);
    }

    public void setFilter(int filter) {
        mFilter = filter;
    }


    /*
    Update Map Annotations
     */

    /**
     * updateAnnotations
     *
     * Get all Cinema Location near by and create all markers.
     */
    private void updateAnnotations() {
        // Returns without a request while the map is missing or the camera zoom is under 10.
        if (!isMapAvailable() || mMap.getCameraPosition().zoom < MAP_ZOOM_THRESHOLD) {
            return;
        } else {
            if (mSelectedMovie != null) {
                updateAnnotationsForSelectedMovie();
            } else {
                updateAnnotationsForSelectedLocation();
            }
        }
    }

    /**
     * updateAnnotationsForSelectedLocation
     *
     * Request Cinema data by the current location or selected location if a new location is selected.
     */
    private void updateAnnotationsForSelectedLocation() {
        // The country code is fixed to "de"; the result list replaces the marker set through
        // createMarkersForCinemas.
        CINCinemaAPIClient.getAllCinemasForCountryCode("de", mSelectedLocation != null ? mSelectedLocation : mCurrentLocation, mapZoomToApiZoom(mMap.getCameraPosition().zoom), new CINCinemaAPIClient.CinemaAPIClientCallback() {
            @Override
            public void onCinemasReceived(List<CINCinema> cinemas) {
                createMarkersForCinemas(cinemas);
            }
        });
    }


    /**
     * updateAnnotationsForSelectedMovie
     *
     * Make a request for a selected movie with a new location.
     */
    private void updateAnnotationsForSelectedMovie() {
        LatLng fetchLocation;
        if (mSelectedLocation != null) {
            fetchLocation = mSelectedLocation;
        } else {
            fetchLocation = mCurrentLocation;
        }

        // Requests screenings for one movie from CINDateUtil's start of today to its end of today
        // moved three days forward, at the rounded fetch location and API zoom.
        CINMovieAPIClient.getScreeningsByMoviesAndLocation(CINCollectionUtil.createListWithElement(mSelectedMovie.getMovieId()), fetchLocation.latitude, fetchLocation.longitude, CINDateUtil.getStartOfDay(DateTime.now()), CINDateUtil.getEndOfDay(DateTime.now()).plusDays(3), mapZoomToApiZoom(mMap.getCameraPosition().zoom), new CINMovieAPIClient.MovieAPIClientCallback() {
            @Override
            public void onScreeningReceived(List<CINScreening> receivedScreenings) {
                // Replaces the groups before the cinema request so that the null check in the
                // nested callback sees the new value.
                mCurrentScreeningGroupForSelectedMovie = CINScreeningGroup.createScreeningGroupsSortedByCinemaIdForMovie(receivedScreenings, mSelectedMovie);

                // A set removes repeated cinema ids, since a cinema usually has several
                // screenings.
                Set<String> cinemaIdsSet = new HashSet<>();
                for (CINScreening screening : receivedScreenings) {
                    cinemaIdsSet.add(screening.getCinemaId());
                }
                List<String> cinemaIds = new ArrayList<>();
                cinemaIds.addAll(cinemaIdsSet);

                CINCinemaAPIClient.getAllCinemasReducedForCinemaIds(cinemaIds, new CINCinemaAPIClient.CinemaAPIClientCallback() {
                    @Override
                    public void onCinemasReceived(List<CINCinema> cinemas) {
                        // a new location dropped the movie while this request was in flight
                        if (mCurrentScreeningGroupForSelectedMovie != null) {
                            createScreeningMarkersForCinemas(cinemas, mCurrentScreeningGroupForSelectedMovie);
                        }
                    }
                });
            }

            // Only onScreeningReceived acts; these callbacks, errors included, leave the markers
            // as they are.
            @Override
            public void onScreeningGroupsReceived(List<CINScreeningGroup> receivedScreenings) {

            }

            @Override
            public void onMovieListReceived(List<CINMovie> movieList) {

            }

            @Override
            public void onMovieBulkListReceived(List<CINMovieBulk> movieBulks) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    private void createScreeningMarkersForCinemas(List<CINCinema> cinemas, Map<String, CINScreeningGroup> screenings) {

        for (CINCinema cinema : cinemas) {

            // Cinemas that already have a marker keep their existing icon.
            if (mMarkerCinemaMap.containsValue(cinema)) {
                continue;
            }

            // Passes when the e-ticket filter is off, or when it is on and the cinema supports
            // e-tickets.
            if ((mFilter != CINMapFragment.kFILTER_TICKETS_CINEMAS) || (mFilter == CINMapFragment.kFILTER_TICKETS_CINEMAS && cinema.iseTicket())) {

                CINScreeningGroup screeningsForCinema = screenings.get(cinema.getCinemaId());

                // Cinemas without screenings get no marker, but they stay in the retained list
                // passed to removeOtherMarkers.
                if (screeningsForCinema != null) {
                    Bitmap iconBitmap = CINResources.createMapIconWithCinemaName(cinema.getName(), cinema.iseTicket(), screeningsForCinema.getAllScreeningStartTimesAsString(true));
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(cinema.getLocation())
                            .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
                    Marker marker = mMap.addMarker(markerOptions);
                    mMarkerCinemaMap.put(marker, cinema);
                }
            }
        }
        removeOtherMarkers(cinemas);
        // Posted after every refresh, even when no marker was added, so listeners receive the
        // current groups.
        EventBus.getDefault().post((new CINDefaultMessageEvent("kINTENT_MARKERS_UPDATED", mCurrentScreeningGroupForSelectedMovie)));
    }

    private void createMarkersForCinemas(List<CINCinema> cinemas) {

        for (CINCinema cinema : cinemas) {

            // The filter is checked before the duplicate check. A marker that already exists for a
            // filtered-out cinema is kept, because that cinema is still in the list passed to
            // removeOtherMarkers.
            if ((mFilter == CINMapFragment.kFILTER_TICKETS_CINEMAS) && (!cinema.iseTicket())) {
                continue;
            }

            if (mMarkerCinemaMap.containsValue(cinema)) {
                continue;
            }

            Bitmap iconBitmap = CINResources.createMapIconWithCinemaName(cinema.getName(), cinema.iseTicket(), false);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(cinema.getLocation())
                    .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
            Marker marker = mMap.addMarker(markerOptions);
            mMarkerCinemaMap.put(marker, cinema);
        }
        removeOtherMarkers(cinemas);
    }

    private void removeOtherMarkers(List<CINCinema> retainedCinemas) {
        // Markers are collected first and removed afterwards, because removing from the key set
        // while iterating over it would throw ConcurrentModificationException.
        Set<Marker> markersToRemove = new HashSet<>();

        Set<Marker> markerSet = mMarkerCinemaMap.keySet();
        for (Marker marker : markerSet) {
            CINCinema markerCinema = mMarkerCinemaMap.get(marker);
            // Uses CINCinema equality, matching the containsValue checks used during creation.
            if (!retainedCinemas.contains(markerCinema)) {
                markersToRemove.add(marker);
            }
        }
        for (Marker marker : markersToRemove) {
            mMarkerCinemaMap.remove(marker);
            marker.remove();
        }
    }

    private void removeAllMarkers() {
        Set<Marker> markerSet = mMarkerCinemaMap.keySet();
        for (Marker marker : markerSet) {
            // Removes each marker from the map view before the lookup is emptied.
            marker.remove();
        }
        mMarkerCinemaMap.clear();
    }

    /**
     * mapZoomToApiZoom
     * <p/>
     * Calculation of the current zoom level between the google map android api
     * and the CINApi
     */
    private float mapZoomToApiZoom(float mapZoom) {
        // Maps camera zoom to an API scale where larger means wider; for example 13.7 gives 4, 15
        // or more gives 1, and anything under 11 keeps 10.
        float zoom = 10;

        if (mapZoom >= 15) {
            zoom = 1;
        } else if (mapZoom >= 14.5) {
            zoom = 2;
        } else if (mapZoom >= 14) {
            zoom = 3;
        } else if (mapZoom >= 13.5) {
            zoom = 4;
        } else if (mapZoom >= 13) {
            zoom = 5;
        } else if (mapZoom >= 12.5) {
            zoom = 6;
        } else if (mapZoom >= 12) {
            zoom = 7;
        } else if (mapZoom >= 11.5) {
            zoom = 8;
        } else if (mapZoom >= 11) {
            zoom = 9;
        }

        return zoom;
    }

    /**
     * Holds values for other code to read through getCurrentMapState. currentMapZoom starts at
     * DEFAULT_MAP_ZOOM, and the handlers overwrite it with mapZoomToApiZoom results.
     */
    public class CINMapState {
        public LatLng currentLocation;
        public float currentMapZoom = DEFAULT_MAP_ZOOM;
    }
}
