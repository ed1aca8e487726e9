/*
 * Exercises the map page and the movies page under Robolectric against seeded cinemas around
 * Berlin Mitte and Potsdam: markers around the device location and their filters, loading by zoom,
 * the active-tickets badge, the place search, the top-ten list and title search, and a movie
 * chosen for the map. Markers are identified by mapping their exact coordinates to the seeded
 * cinema names and compared as sorted name sets, so marker order never matters. A Geocoder shadow
 * answers place queries from a static list that each test sets. Statics left by an earlier app
 * instance are cleared before every test, and waits poll the main looper through the inherited
 * idleUntil and idleFor.
 */
package de.talraro.talraro;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import de.greenrobot.event.EventBus;
import de.talraro.talraro.fragments.CINCinemaScreeningsFragment;
import de.talraro.talraro.fragments.CINCinemaTicketsFragment;
import de.talraro.talraro.fragments.CINLocationSearchFragment;
import de.talraro.talraro.fragments.CINMapFragment;
import de.talraro.talraro.fragments.CINUserTicketsFragment;
import de.talraro.talraro.map.CINLocationService;
import de.talraro.talraro.map.CINMapController;
import de.talraro.talraro.model.CINUserTicket;
import de.talraro.talraro.util.CINHashUtil;
import de.talraro.talraro.util.EventBusMessages.CINAddressMessageEvent;
import de.talraro.talraro.util.preferences.SignInPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8, jobs 5-8: the cinema map around the device location, the place search on the map page,
 * the top ten and the title search on the movies page, and a chosen movie on the map.
 * Seeded cinemas near Berlin Mitte (5 km at map zoom 13): Kino Mitte and Filmpalast Kreuzberg
 * (e-tickets), Lichtspiele Prenzlauer Berg (no e-tickets); in Potsdam Kino Babelsberg (e-tickets).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapJobsTest.PlaceGeocoder.class)
public class MapJobsTest extends AppTestSupport {

    /**
     * Display names of the seeded cinemas; cinemaAt maps marker positions to these.
     */
    private static final String MITTE = "Kino Mitte", KREUZBERG = "Filmpalast Kreuzberg",
            PBERG = "Lichtspiele Prenzlauer Berg", BABELSBERG = "Kino Babelsberg";

    /** The sandbox is shared by the tests: statics of the previous app would hold its context and subscribers. */
    @Before
    public void freshStatics() throws Exception {
        // Clears the event bus singleton and the location service's API client, so the next app
        // instance registers and connects afresh.
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(CINLocationService.class, "sGoogleApiClient");
        // Kept, without its location: the movie pages of earlier tests may still read it from their timers.
        if (CINMapController.getCurrentMapState() != null) {
            CINMapController.getCurrentMapState().currentLocation = null;
        }
        // The tickets manager and cache singletons are also cleared, so cached tickets from one
        // test do not reach the next.
        clearStatic(CINTicketsManager.class, "instance");
        clearStatic(CacheManager.class, "instance");
    }

    @Test
    public void mapShowsTheCinemasAroundTheLocationFilteredAndOpensATappedCinema() {
        // Device at Berlin Mitte. The default filter shows only the two e-ticket cinemas, not
        // Prenzlauer Berg.
        setDeviceLocation(52.52, 13.405);
        CINAppMainActivity main = startApp();
        showPage(main, CINAppMainActivity.kVIEWPAGER_ITEM_MAP);
        GoogleMap map = map(main);
        idleUntil("cinema markers", () -> cinemasOn(map).equals(names(MITTE, KREUZBERG)), 10000);
        // The camera centres exactly on the device location at zoom 13, and the no-location
        // overlay stays hidden.
        assertEquals(new LatLng(52.52, 13.405), map.getCameraPosition().target);
        assertEquals(13f, map.getCameraPosition().zoom, 0f);
        View mapPage = mapFragment(main).getView();
        assertEquals(View.GONE, mapPage.findViewById(R.id.layout_mapview_deactivated_location_service_container).getVisibility());
        CINLocationService pageLocationService = ReflectionHelpers.getField(mapFragment(main), "mLocationService");
        assertEquals(52.52, pageLocationService.getLastLocation().getLatitude(), 1e-9);

        // The all-cinemas filter adds Prenzlauer Berg, and the tickets filter removes it again.
        mapPage.findViewById(R.id.layout_mapview_fragment_all_cinemas_filter).performClick();
        idleUntil("all cinemas", () -> cinemasOn(map).equals(names(MITTE, KREUZBERG, PBERG)), 10000);
        mapPage.findViewById(R.id.layout_mapview_fragment_tickets_cinemas_filter).performClick();
        idleUntil("e-ticket cinemas", () -> cinemasOn(map).equals(names(MITTE, KREUZBERG)), 10000);

        // Tapping a marker opens that cinema's screenings, titled with the cinema name.
        map.clickMarker(marker(map, KREUZBERG));
        idleFor(300);
        assertTrue(CINApplication.getFragmentManager().getTopFragment() instanceof CINCinemaScreeningsFragment);
        assertEquals(KREUZBERG, toolbarTitle(main));
    }

    @Test
    public void zoomBelowTenLoadsNoCinemas() {
        setDeviceLocation(52.52, 13.405);
        CINAppMainActivity main = startApp();
        showPage(main, CINAppMainActivity.kVIEWPAGER_ITEM_MAP);
        GoogleMap map = map(main);
        idleUntil("cinema markers", () -> cinemasOn(map).equals(names(MITTE, KREUZBERG)), 10000);

        // At zoom 9 over Potsdam nothing new loads within 1.5 s, and the Mitte markers stay as
        // they were.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.40, 13.06), 9));
        idleFor(1500);
        assertEquals(names(MITTE, KREUZBERG), cinemasOn(map));

        // At zoom 11 over Potsdam loading resumes, and the set becomes only Babelsberg.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.395, 13.08), 11));
        idleUntil("Potsdam markers", () -> cinemasOn(map).equals(names(BABELSBERG)), 10000);
    }

    @Test
    public void loggedInUserSeesTheActiveTicketsBadgeAndOpensMyTickets() throws Exception {
        SignInPreference.saveUserName("max@example.com");
        SignInPreference.savePasswordHash(CINHashUtil.computePasswordHash("kino1234", "max@example.com", "PASSWORD_SALT_PLACEHOLDER").toLowerCase());
        // A start time one day ahead, formatted without a zone, so the cached ticket is still
        // upcoming.
        String tomorrow = DateTime.now().plusDays(1).toString("yyyy-MM-dd'T'HH:mm:ss");
        CINUserTicket ticket = new Gson().fromJson("{\"bookingTransactionId\":\"T1\",\"startTime\":\"" + tomorrow + "\"}", CINUserTicket.class);
        CacheManager.getInstance().cacheElement(new ArrayList<>(Collections.singletonList(ticket)), "TICKETS");
        // The check is polled, with read errors counted as not yet cached, until the list holds
        // one ticket.
        idleUntil("ticket cached", () -> {
            try {
                return CacheManager.getInstance().readListOfTickets().size() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        setDeviceLocation(52.52, 13.405);
        CINAppMainActivity main = startApp();
        showPage(main, CINAppMainActivity.kVIEWPAGER_ITEM_MAP);
        View badge = mapFragment(main).getView().findViewById(R.id.layout_mapview_fragment_tickets_container);
        // The badge becomes visible with count "1" for the single cached upcoming ticket.
        idleUntil("tickets badge", () -> badge.getVisibility() == View.VISIBLE
                && "1".equals(((TextView) badge.findViewById(R.id.layout_mapview_fragment_tickets_count)).getText().toString()), 10000);

        badge.performClick();
        idleFor(300);
        assertTrue(CINApplication.getFragmentManager().getTopFragment() instanceof CINUserTicketsFragment);
    }

    @Test
    public void withoutLocationTheFindButtonOpensThePlaceSearchWhosePickShowsCinemasThere() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the page shows the no-location overlay and disables the
        // all-cinemas filter.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        CINAppMainActivity main = startApp();
        showPage(main, CINAppMainActivity.kVIEWPAGER_ITEM_MAP);
        GoogleMap map = map(main);
        View mapPage = mapFragment(main).getView();
        View noLocation = mapPage.findViewById(R.id.layout_mapview_deactivated_location_service_container);
        assertEquals(View.VISIBLE, noLocation.getVisibility());
        assertTrue(!mapPage.findViewById(R.id.layout_mapview_fragment_all_cinemas_filter).isEnabled());

        // The find button expands the toolbar search and pushes the location search fragment.
        mapPage.findViewById(R.id.layout_mapview_find_cinemas_button).performClick();
        idleFor(300);
        assertTrue(searchItem(main).isActionViewExpanded());
        CINLocationSearchFragment search = (CINLocationSearchFragment) CINApplication.getFragmentManager().getTopFragment();
        Address potsdam = new Address(Locale.GERMANY);
        potsdam.setAddressLine(0, "Potsdam");
        potsdam.setLocality("Potsdam");
        potsdam.setCountryName("Deutschland");
        potsdam.setLatitude(52.40);
        potsdam.setLongitude(13.06);
        // The shadow geocoder answers every query with this one Potsdam address.
        PlaceGeocoder.sAddresses = Collections.singletonList(potsdam);
        ListView rows = search.getView().findViewById(R.id.layout_search_fragment_listview);

        // A two-letter query yields no rows within 1 s, even though the geocoder would answer it.
        searchView(main).setQuery("Po", false);
        idleFor(1000);
        assertEquals(0, rows.getAdapter().getCount());

        searchView(main).setQuery("Potsdam", false);
        idleUntil("addresses", () -> rows.getAdapter().getCount() == 1, 10000);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Potsdam", ((TextView) row.findViewById(R.id.searchfragment_row_title)).getText().toString());
        // The detail line shows the locality and the country name joined by a space.
        assertEquals("Potsdam Deutschland", ((TextView) row.findViewById(R.id.searchfragment_row_detail)).getText().toString());

        // Picking the row centres the map on the address and loads its cinemas. It also hides the
        // overlay, collapses the search and pops the search fragment.
        rows.performItemClick(row, 0, 0);
        idleUntil("Potsdam markers", () -> cinemasOn(map).equals(names(BABELSBERG)), 10000);
        assertEquals(new LatLng(52.40, 13.06), map.getCameraPosition().target);
        assertEquals(View.GONE, noLocation.getVisibility());
        assertTrue(!searchItem(main).isActionViewExpanded());
        assertTrue(CINApplication.getFragmentManager().getTopFragment() == null);
    }

    @Test
    public void moviesPageListsTheTopTenAndSearchesTitles() throws Exception {
        setDeviceLocation(52.52, 13.405);
        CINAppMainActivity main = startApp();
        ListView list = main.findViewById(R.id.layout_moviebrowser_listview);
        // The list is headed "Top 10" but the seeded data yields eight rows.
        idleUntil("top ten", () -> list.getAdapter().getCount() == 8, 15000);
        assertEquals("Top 10", ((TextView) main.findViewById(R.id.layout_moviebrowser_title)).getText().toString());
        assertEquals(Arrays.asList("Sternenfahrer (3D)", "Der lange Sommer", "Night Harbour", "Die Kinder vom Kiez", "Lachen verboten",
                "Sternenfahrer", "Night Harbour (OmU)", "The Quiet Field (OV)"), rowTitles(list));
        // Footers count the cinemas showing a title, and the plural form is used even for one.
        assertEquals("3 Kinos", footer(list, "Der lange Sommer"));
        assertEquals("1 Kinos", footer(list, "Lachen verboten"));

        searchItem(main).expandActionView();
        // The query "stern" matches two titles, and the heading switches to the nearby-movies
        // text.
        typeSearch(main, "stern");
        idleUntil("search results", () -> titles(list).equals(names("Sternenfahrer", "Sternenfahrer (3D)")), 10000);
        assertEquals("Filme in deiner Nähe", ((TextView) main.findViewById(R.id.layout_moviebrowser_title)).getText().toString());

        // A query without matches empties the list and shows the no-results message.
        typeSearch(main, "xyz");
        idleUntil("empty state", () -> main.findViewById(R.id.layout_moviebrowser_no_results_message).getVisibility() == View.VISIBLE, 10000);
        assertEquals(0, list.getAdapter().getCount());

        // Collapsing the search brings back the eight-row top-ten list and its footers.
        searchItem(main).collapseActionView();
        idleUntil("top ten again", () -> list.getAdapter().getCount() == 8, 15000);
        assertEquals("Top 10", ((TextView) main.findViewById(R.id.layout_moviebrowser_title)).getText().toString());
        assertEquals("3 Kinos", footer(list, "Der lange Sommer"));
    }

    @Test
    public void aChosenMovieShowsOnlyItsCinemasOnTheMap() {
        CINAppMainActivity main = startAndChooseMovie("Lachen verboten");
        GoogleMap map = map(main);
        // Choosing a movie switches to the map page and shows only the cinemas screening it. The
        // selected-movie cell replaces the filter bar.
        idleUntil("movie markers", () -> cinemasOn(map).equals(names(MITTE)), 10000);
        assertEquals(CINAppMainActivity.kVIEWPAGER_ITEM_MAP, main.mViewPager.getCurrentItem());
        View mapPage = mapFragment(main).getView();
        assertEquals(View.VISIBLE, mapPage.findViewById(R.id.layout_selected_movie_cell).getVisibility());
        assertEquals(View.INVISIBLE, mapPage.findViewById(R.id.layout_map_filter).getVisibility());
        assertEquals("Lachen verboten", text(mapPage, R.id.layout_selected_movie_cell_title));
        // Unlike the list footer, this cell uses the singular "1 Kino".
        idleUntil("cinema count", () -> "1 Kino".equals(text(mapPage, R.id.layout_selected_movie_cell_cinemas)), 5000);

        // With a movie chosen, a marker opens that cinema's tickets for the movie instead of its
        // screenings.
        map.clickMarker(marker(map, MITTE));
        idleFor(300);
        assertTrue(CINApplication.getFragmentManager().getTopFragment() instanceof CINCinemaTicketsFragment);
        assertEquals("Lachen verboten", toolbarTitle(main));
        CINApplication.getFragmentManager().popFragment();
        idleFor(300);

        // The cell's indicator clears the chosen movie, bringing back the default markers and the
        // filter bar.
        mapPage.findViewById(R.id.layout_selected_movie_cell_indicator).performClick();
        idleUntil("all cinemas back", () -> cinemasOn(map).equals(names(MITTE, KREUZBERG)), 10000);
        assertEquals(View.GONE, mapPage.findViewById(R.id.layout_selected_movie_cell).getVisibility());
        assertEquals(View.VISIBLE, mapPage.findViewById(R.id.layout_map_filter).getVisibility());
    }

    @Test
    public void aPlacePickedWhileTheChosenMoviesCinemasLoadShowsThatPlacesCinemas() throws Exception {
        CINAppMainActivity main = startAndChooseMovie("Lachen verboten");
        GoogleMap map = map(main);
        // one task at a time, up to the movie's screenings: the request for their cinemas is then in flight
        CINMapController controller = ReflectionHelpers.getField(mapFragment(main), "mMapController");
        // Runs the main looper one task at a time, sleeping 5 ms when idle so background work can
        // post. The loop stops as soon as the controller holds the movie's screening group, with
        // the cinema request still unanswered.
        long end = System.currentTimeMillis() + 10000;
        while (ReflectionHelpers.getField(controller, "mCurrentScreeningGroupForSelectedMovie") == null) {
            assertTrue("timed out waiting for the movie's screenings", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        Address potsdam = new Address(Locale.GERMANY);
        potsdam.setLatitude(52.40);
        potsdam.setLongitude(13.06);
        // Posts the same event a place pick sends, while the movie's cinema request is still in
        // flight.
        EventBus.getDefault().post(new CINAddressMessageEvent("kINTENT_SEARCHITEM_SELECTED", potsdam));
        idleUntil("Potsdam markers", () -> cinemasOn(map).equals(names(BABELSBERG)), 10000);
        // The extra 500 ms and the second check show that the late movie response does not replace
        // the Potsdam markers.
        idleFor(500);
        assertEquals(names(BABELSBERG), cinemasOn(map));
    }

    /**
     * Robolectric's ShadowGeocoder answers only the listener form of getFromLocationName; on SDK 33+ the
     * blocking form the app calls goes through the seven-argument listener form, answered here likewise.
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Set by a test before its query and returned for every query. Its default is empty.
         */
        static List<Address> sAddresses = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so the app uses the place search.
            return true;
        }

        @Implementation(minSdk = 33)
        protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
                                           double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
            // Answers with at most max addresses from the front of the list.
            listener.onGeocode(sAddresses.subList(0, Math.min(max, sAddresses.size())));
        }
    }

    //==============
    // Helpers
    //==============

    /** The app at Berlin Mitte with its top ten and map markers, then the movie tapped in the top ten. */
    private static CINAppMainActivity startAndChooseMovie(String title) {
        // Both the top ten and the default markers must be loaded before the tap, so the selection
        // arrives after the initial loads.
        setDeviceLocation(52.52, 13.405);
        CINAppMainActivity main = startApp();
        ListView list = main.findViewById(R.id.layout_moviebrowser_listview);
        idleUntil("top ten", () -> list.getAdapter().getCount() == 8, 15000);
        GoogleMap map = map(main);
        idleUntil("cinema markers", () -> cinemasOn(map).equals(names(MITTE, KREUZBERG)), 10000);

        int position = rowTitles(list).indexOf(title);
        // The row's position also serves as its id in the click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return main;
    }

    private static void showPage(CINAppMainActivity main, int page) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(page).select();
        idleFor(500);
    }

    private static CINMapFragment mapFragment(CINAppMainActivity main) {
        // Searches the activity's own fragments and fails the test if no map page is attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CINMapFragment) {
                return (CINMapFragment) fragment;
            }
        }
        throw new AssertionError("no map page");
    }

    private static GoogleMap map(CINAppMainActivity main) {
        // getMapAsync delivers the map through a callback, which runs during the idle; the
        // one-element array carries it out of the lambda.
        SupportMapFragment view = (SupportMapFragment) mapFragment(main).getChildFragmentManager().findFragmentById(R.id.layout_mapView);
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Seeded cinema positions to names. */
    private static String cinemaAt(LatLng position) {
        // Matches by exact double equality, so only markers placed at the seeded coordinates get
        // names. Any other position becomes its LatLng text, which makes a set comparison fail
        // while showing the coordinate.
        double[][] places = {{52.5219, 13.4132}, {52.4996, 13.4182}, {52.5388, 13.4104}, {52.3915, 13.095}};
        String[] names = {MITTE, KREUZBERG, PBERG, BABELSBERG};
        for (int i = 0; i < places.length; i++) {
            if (position.latitude == places[i][0] && position.longitude == places[i][1]) {
                return names[i];
            }
        }
        return position.toString();
    }

    private static TreeSet<String> cinemasOn(GoogleMap map) {
        // The TreeSet removes duplicates and sorts, so comparing with names() ignores marker
        // order.
        TreeSet<String> names = new TreeSet<>();
        for (Marker marker : map.getMarkers()) {
            names.add(cinemaAt(marker.getPosition()));
        }
        return names;
    }

    private static Marker marker(GoogleMap map, String cinema) {
        // Returns the first marker at the named cinema's position and fails the test if none is
        // shown.
        for (Marker marker : map.getMarkers()) {
            if (cinemaAt(marker.getPosition()).equals(cinema)) {
                return marker;
            }
        }
        throw new AssertionError("no marker for " + cinema);
    }

    private static TreeSet<String> names(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String toolbarTitle(CINAppMainActivity main) {
        return text(main.findViewById(R.id.toolbar), R.id.toolbar_title);
    }

    private static MenuItem searchItem(CINAppMainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.main_search_menu_search);
    }

    private static SearchView searchView(CINAppMainActivity main) {
        return (SearchView) searchItem(main).getActionView();
    }

    /** Types the query into the search; the movies page waits one second (real time) after the last key. */
    private static void typeSearch(CINAppMainActivity main, String query) throws InterruptedException {
        // Sets the text without submitting. The query must then wait out both the real-time sleep
        // and one second of looper time.
        searchView(main).setQuery(query, false);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no convert view, so its text reflects the adapter's
            // current data.
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.layout_moviebrowser_cell_title));
        }
        return titles;
    }

    private static TreeSet<String> titles(ListView list) {
        return new TreeSet<>(rowTitles(list));
    }

    private static String footer(ListView list, String title) {
        // Finds the row by its title, then reads the footer from a freshly built row.
        int position = rowTitles(list).indexOf(title);
        return text(list.getAdapter().getView(position, null, list), R.id.layout_moviebrowser_cell_footer);
    }

    @Test
    public void theSameTitleSearchedAgainAfterClosingTheSearchListsItsMoviesAgain() throws Exception {
        setDeviceLocation(52.52, 13.405);
        CINAppMainActivity main = startApp();
        ListView list = main.findViewById(R.id.layout_moviebrowser_listview);
        idleUntil("top ten", () -> list.getAdapter().getCount() == 8, 15000);
        // Runs the "stern" search, closes it, waits for the top ten, and repeats the same query,
        // which must list both titles again.
        searchItem(main).expandActionView();
        typeSearch(main, "stern");
        idleUntil("search results", () -> titles(list).equals(names("Sternenfahrer", "Sternenfahrer (3D)")), 10000);
        searchItem(main).collapseActionView();
        idleUntil("top ten again", () -> list.getAdapter().getCount() == 8, 15000);

        searchItem(main).expandActionView();
        typeSearch(main, "stern");
        idleUntil("search results again", () -> titles(list).equals(names("Sternenfahrer", "Sternenfahrer (3D)")), 10000);
    }

    @Test
    public void aPlaceSearchWithoutMatchesEmptiesTheList() {
        CINAppMainActivity main = startApp();
        showPage(main, CINAppMainActivity.kVIEWPAGER_ITEM_MAP);
        // The place search is opened from the toolbar rather than the find button, and the same
        // fragment becomes the top fragment.
        searchItem(main).expandActionView();
        idleFor(300);
        CINLocationSearchFragment search = (CINLocationSearchFragment) CINApplication.getFragmentManager().getTopFragment();
        ListView rows = search.getView().findViewById(R.id.layout_search_fragment_listview);
        Address potsdam = new Address(Locale.GERMANY);
        potsdam.setAddressLine(0, "Potsdam");
        PlaceGeocoder.sAddresses = Collections.singletonList(potsdam);
        searchView(main).setQuery("Potsdam", false);
        idleUntil("addresses", () -> rows.getAdapter().getCount() == 1, 10000);

        // An empty geocoder answer for a changed query must clear the earlier row rather than keep
        // it.
        PlaceGeocoder.sAddresses = Collections.emptyList();
        searchView(main).setQuery("Potsdamx", false);
        idleUntil("no addresses", () -> rows.getAdapter().getCount() == 0, 10000);
    }
}
