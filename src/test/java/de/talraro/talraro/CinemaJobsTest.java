/*
 * Robolectric tests that drive the app's main activity through the cinema screens: state, city and
 * district browsing with chips; name search; a cinema's programme; the show picker; movie and
 * person details; ratings; trailer; and contact. Most checks are compared with answers fetched
 * straight from the local backend at localhost:8089 through post(), so expected rows, names and
 * times follow its data rather than fixed literals. Navigation helpers build on each other:
 * openCinemasPage, then openProgramme, openPicker and openDetails. Each step waits, through the
 * inherited idleFor and idleUntil, until the app's own fragment manager has the wanted fragment on
 * top with its view created. Helpers that read the browser or the toolbar go through mMain, so
 * they can only run after openCinemasPage or a test has assigned it.
 */
package de.talraro.talraro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.talraro.talraro.api.CINVolleyRequest;
import de.talraro.talraro.fragments.CINAbstractFragment;
import de.talraro.talraro.fragments.CINCinemaBrowserFragment;
import de.talraro.talraro.fragments.CINCinemaContactFragment;
import de.talraro.talraro.fragments.CINCinemaScreeningsFragment;
import de.talraro.talraro.fragments.CINCinemaTicketsFragment;
import de.talraro.talraro.fragments.CINDateTimePickerAdapter;
import de.talraro.talraro.fragments.CINMovieDetailFragment;
import de.talraro.talraro.fragments.CINMovieDetailRatingPagerAdapter;
import de.talraro.talraro.fragments.CINMovieDetailUserRatingFragment;
import de.talraro.talraro.fragments.CINMoviePersonDetailFragment;
import de.talraro.talraro.fragments.CINSeatsBookingFragment;
import de.talraro.talraro.fragments.CINTicketBuySignInFragment;
import de.talraro.talraro.model.CINCinema;
import de.talraro.talraro.model.CINMovie;
import de.talraro.talraro.model.CINScreeningGroup;
import de.talraro.talraro.util.CINDateUtil;
import de.talraro.talraro.util.CINGlobal;
import de.talraro.talraro.util.CINHashUtil;
import de.talraro.talraro.util.preferences.SignInPreference;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-16 from the app's start: cinemas page, programme, show picker, details, person, rating, trailer, contact. */
@RunWith(RobolectricTestRunner.class)
public class CinemaJobsTest extends AppTestSupport {

    /**
     * The activity under test, assigned only by openCinemasPage and by the rating-pages test.
     * browserView, toolbar and toolbarTitle dereference it, so tests that call startApp without
     * storing the result must not use those helpers.
     */
    private CINAppMainActivity mMain;

    @Test
    public void statesDrillDownToCitiesDistrictsAndCinemasWithRemovableChips() {
        openCinemasPage();
        awaitRows("Berlin", "Brandenburg", "Hamburg");
        tapRow("Brandenburg");
        awaitRows("Bernau", "Potsdam");
        tapRow("Potsdam");
        awaitRows("Babelsberg", "Innenstadt");
        tapRow("Innenstadt");
        awaitRows("Filmtheater Potsdam Potsdam");
        // The chips record the tapped path in order, one per level, so three taps give three
        // chips.
        assertEquals(Arrays.asList("Brandenburg", "Potsdam", "Innenstadt"), chips());

        // Removing a chip in the middle also drops every chip after it. The list goes back to the
        // level below the chip before it, here Brandenburg's cities.
        removeChip("Potsdam");
        awaitRows("Bernau", "Potsdam");
        assertEquals(Arrays.asList("Brandenburg"), chips());
        // a city without districts lists its cinemas at once
        tapRow("Bernau");
        awaitRows("Bernauer Lichtspiele Bernau");
        assertEquals(Arrays.asList("Brandenburg", "Bernau"), chips());

        // Removing the first chip returns to the state list. With no chips left, the divider under
        // the chip row is GONE, not just empty.
        removeChip("Brandenburg");
        awaitRows("Berlin", "Brandenburg", "Hamburg");
        assertEquals(0, chips().size());
        assertEquals(View.GONE, browserView().findViewById(R.id.layout_cinemabrowser_divider).getVisibility());
        // a state with one city goes straight to its districts
        drillDownToBerlinMitte();
    }

    /** Berlin has one city, so its tap lists the districts at once; Mitte then lists its cinema, under two chips. */
    private void drillDownToBerlinMitte() {
        tapRow("Berlin");
        awaitRows("Kreuzberg", "Mitte", "Prenzlauer Berg");
        tapRow("Mitte");
        awaitRows("Kino Mitte Berlin");
        assertEquals(Arrays.asList("Berlin", "Mitte"), chips());
    }

    @Test
    public void nameSearchListsMatchingCinemasAndANoMatchLeavesTheList() {
        openCinemasPage();
        awaitRows("Berlin", "Brandenburg", "Hamburg");
        tapRow("Hamburg");
        awaitRows("Altona");
        // The search field lives in the toolbar's menu. Expanding the action view is what makes
        // its SearchView usable for setQuery.
        MenuItem search = toolbar().getMenu().findItem(R.id.main_search_menu_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        // Submitting the query searches across every state, not only Hamburg, which was chosen
        // before. It matches anywhere in the name regardless of case, so "kino" also finds
        // "Elbkino". Searching clears the chips.
        searchView.setQuery("kino", true);
        awaitRows("Kino Mitte Berlin", "Kino Babelsberg Potsdam", "Elbkino Altona Hamburg");
        assertEquals(0, chips().size());

        // A query without a match leaves the previous results in place. The fixed one-second idle
        // gives the search time to answer before the unchanged rows are checked.
        searchView.setQuery("Zoopalast", true);
        idleFor(1000);
        awaitRows("Kino Mitte Berlin", "Kino Babelsberg Potsdam", "Elbkino Altona Hamburg");

        // Collapsing the search returns to the state list, not to Hamburg's districts.
        search.collapseActionView();
        awaitRows("Berlin", "Brandenburg", "Hamburg");
    }

    @Test
    public void aCinemasProgrammeListsItsMoviesWithStartTimesSoonestFirst() {
        openProgramme("Kino Mitte");
        assertEquals("Kino Mitte", toolbarTitle());
        // Rows are built with getView(i, null, list) below, so rows off screen are checked as well
        // as laid-out ones.
        ListView list = top().getView().findViewById(R.id.cinema_detail_fragment_listlayout);
        // the stand-in's movies in the order of their first show, each with that day's times
        Map<String, List<DateTime>> shows = shows("17");
        // The programme has one row per movie, so this count must equal the number of keys in
        // shows.
        assertEquals(7, list.getAdapter().getCount());
        int i = 0;
        for (Map.Entry<String, List<DateTime>> movie : shows.entrySet()) {
            View row = list.getAdapter().getView(i++, null, list);
            // The expected title comes from the backend's movie record for that id, not from the
            // list itself.
            String name = post("movie/byIds", "{\"ids\":[\"" + movie.getKey() + "\"]}").getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString();
            assertEquals(name, text(row, R.id.layout_moviebrowser_cell_title));
            // The footer is the weekday of the first show followed by every time on that same day,
            // separated by spaces. For example, two shows on the first day and one on the next
            // give the weekday and two times.
            assertEquals(CINDateUtil.getHumanConversationWeekday(movie.getValue().get(0)) + " " + String.join(" ", firstDayTimes(movie.getValue())),
                    text(row, R.id.layout_moviebrowser_cell_footer));
            // Each version icon is visible exactly when the movie name carries its tag, and is
            // hidden otherwise.
            assertEquals(name.contains("(3D)"), row.findViewById(R.id.layout_moviebrowser_cell_icon_3d).getVisibility() == View.VISIBLE);
            assertEquals(name.contains("(OmU)"), row.findViewById(R.id.layout_moviebrowser_cell_icon_omu).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aProgrammesPosterIsThePictureTheStandInServes() throws Exception {
        openProgramme("Kino Mitte");
        ListView list = top().getView().findViewById(R.id.cinema_detail_fragment_listlayout);
        // getChildAt only returns laid-out rows, so this reads the first row that is actually on
        // screen.
        ImageView poster = list.getChildAt(0).findViewById(R.id.layout_moviebrowser_cell_thumbnail);
        // The poster loads asynchronously after the row is shown. The test waits up to ten seconds
        // for a drawable to appear.
        idleUntil("the first poster", () -> poster.getDrawable() != null, 10000);
        String firstMovie = shows("17").keySet().iterator().next();
        String file = post("movie/byIds", "{\"ids\":[\"" + firstMovie + "\"]}").getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonObject("movieBulk").get("imageFile").getAsString();
        Bitmap served;
        // The reference image is fetched from the same image base URL, using the w154 size segment
        // and the first movie's image file name.
        try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.image_base_url) + "w154/" + file).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        // The ImageView is rendered into a bitmap of its own size, so the comparison uses what the
        // view shows after scaling.
        Bitmap shown = Bitmap.createBitmap(poster.getWidth(), poster.getHeight(), Bitmap.Config.ARGB_8888);
        poster.draw(new Canvas(shown));
        // Only the centre pixel is compared, which keeps it away from the edges that scaling or
        // cropping would change first.
        int servedCentre = served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
        int shownCentre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The shifts 16, 8 and 0 pick the red, green and blue bytes of the ARGB int and leave
        // alpha out. For example, (0xFF336699 >> 8) & 0xff is 0x66. A 5-bit channel keeps only
        // multiples of 8, so the tolerance of 8 covers its rounding.
        for (int shift : new int[] {16, 8, 0}) {
            // Glide decodes to RGB 565
            assertEquals((servedCentre >> shift) & 0xff, (shownCentre >> shift) & 0xff, 8);
        }
    }

    @Test
    public void showPickerListsFutureShowsOfTheMovieAndBuyingLoggedOutAsksToSignIn() {
        openPicker("Kino Mitte", "Der lange Sommer");
        View picker = top().getView();
        assertEquals("Der lange Sommer", toolbarTitle());
        assertEquals("Kino Mitte", text(picker, R.id.layout_tickets_cinema_name));
        // These are the shows listed under movie id 101 at cinema 17. The test checks them against
        // the picker opened for this movie.
        List<DateTime> shows = shows("17").get("101");
        String firstDate = childTexts(picker, R.id.layout_tickets_viewPagerDate, 0).get(0);
        // endsWith is used because the date pager may put text in front of the long date of the
        // first show.
        assertTrue(firstDate, firstDate.endsWith(CINDateUtil.convertDateToStringLong(shows.get(0))));
        // The time pager starts on the first date and lists only that day's times, in the
        // backend's order.
        assertEquals(firstDayTimes(shows), childTexts(picker, R.id.layout_tickets_viewPagerTime, 0));
        assertEquals(R.drawable.cinemas__movie_fsk_12, drawableRes(picker, R.id.layout_tickets_info_icon_age));
        // For a movie without a version tag, all three version icons are INVISIBLE. This differs
        // from the OV case below, where the unused ones are GONE.
        for (int icon : new int[]{R.id.layout_tickets_info_icon_type_3d, R.id.layout_tickets_info_icon_type_omu, R.id.layout_tickets_info_icon_type_ov}) {
            assertEquals(View.INVISIBLE, picker.findViewById(icon).getVisibility());
        }

        // Tapping the poster starts the image viewer with the large w780 poster URL in its intent
        // extra.
        picker.findViewById(R.id.layout_tickets_big_poster_image_view).performClick();
        assertEquals("http://localhost:8089/static/poster/w780/der-lange-sommer.jpg",
                nextStarted(CINImageViewActivity.class).getStringExtra("kINTENT_IMAGEURL"));

        // The buy row is shown here. With no saved sign-in, tapping it leads to the sign-in
        // fragment instead of the seat plan.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.layout_tickets_bottom_inforow_tickets).getVisibility());
        picker.findViewById(R.id.layout_tickets_bottom_inforow_tickets).performClick();
        awaitTop(CINTicketBuySignInFragment.class);
    }

    @Test
    public void showPickerLeavesOutPastShows() {
        startApp();
        long now = System.currentTimeMillis();
        long hour = 3600 * 1000L;
        // Three shows are placed relative to the current time: one hour ago, in one hour, and in
        // twenty-five hours. This gives one past show, one upcoming show and one show on a later
        // day.
        CINScreeningGroup group = new Gson().fromJson("{\"movieId\":\"101\",\"screenings\":[{\"start\":" + (now - hour) + "},{\"start\":"
                + (now + hour) + "},{\"start\":" + (now + 25 * hour) + "}]}", CINScreeningGroup.class);
        // In date mode, position 0 gives the first date string. The time-mode adapter is then
        // built for that date.
        String firstDate = new CINDateTimePickerAdapter(CINApplication.getContext(), group,
                CINDateTimePickerAdapter.ViewPagerMode.VIEW_PAGER_MODE_DATE, null).getDateAtPosition(0);
        CINDateTimePickerAdapter times = new CINDateTimePickerAdapter(CINApplication.getContext(), group,
                CINDateTimePickerAdapter.ViewPagerMode.VIEW_PAGER_MODE_TIME, firstDate);
        // Only the show one hour ahead remains. The past show is dropped, and the show twenty-five
        // hours ahead belongs to a later date.
        assertEquals(1, times.getCount());
        assertEquals(now + hour, times.getStartDateTimeAtPosition(0).longValue());
    }

    @Test
    public void loggedInBuyingOpensTheSeatPlanAndAMovieWithoutVideoHasNoPlayButton() {
        // The saved user name and password hash are written before the picker opens, so the picker
        // sees a signed-in user when the buy row is tapped.
        SignInPreference.saveUserName("max@example.com");
        SignInPreference.savePasswordHash(CINHashUtil.computePasswordHash("kino1234", "max@example.com", "PASSWORD_SALT_PLACEHOLDER"));
        openPicker("Kino Mitte", "Die Kinder vom Kiez");
        View picker = top().getView();
        // This movie has no trailer, so the play button is GONE rather than just hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.layout_tickets_big_poster_image_view_playbutton).getVisibility());
        assertEquals(R.drawable.cinemas__movie_fsk_0, drawableRes(picker, R.id.layout_tickets_info_icon_age));
        picker.findViewById(R.id.layout_tickets_bottom_inforow_tickets).performClick();
        awaitTop(CINSeatsBookingFragment.class);
    }

    @Test
    public void noBuyBarWithoutETicketAndVersionIconsShowOnlyTheMoviesVersion() {
        openPicker("Lichtspiele Prenzlauer Berg", "The Quiet Field (OV)");
        View picker = top().getView();
        // This cinema offers no e-tickets, so the buy row is INVISIBLE. It keeps its space in the
        // layout instead of collapsing.
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.layout_tickets_bottom_inforow_tickets).getVisibility());
        // For an OV movie only the OV icon is shown, and the other two version icons collapse to
        // GONE.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.layout_tickets_info_icon_type_ov).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.layout_tickets_info_icon_type_3d).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.layout_tickets_info_icon_type_omu).getVisibility());
    }

    @Test
    public void playButtonOpensTheTrailer() {
        openPicker("Kino Mitte", "Der lange Sommer");
        View play = top().getView().findViewById(R.id.layout_tickets_big_poster_image_view_playbutton);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // The trailer activity receives only the video key in its extra.
        Intent trailer = nextStarted(CINYouTubeActivity.class);
        assertEquals("ls11Trailer", trailer.getStringExtra("kINTENT_YOUTUBE"));
        // Launching that activity with the captured intent shows that it builds the embed URL from
        // the key and loads it into its WebView.
        WebView web = launch(CINYouTubeActivity.class, trailer).findViewById(R.id.activity_youtube_web_view);
        assertEquals("https://www.youtube.com/embed/ls11Trailer", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void movieDetailsShowSynopsisFactsAndPeople() {
        View details = openDetails().getView();
        assertEquals("Der lange Sommer", toolbarTitle());
        assertTrue(text(details, R.id.layout_movie_detail_fragment_text_description_info).startsWith("Als der Hof verkauft werden soll"));
        assertEquals("30. Juni 2016", text(details, R.id.layout_movie_detail_fragment_text_screening_start));
        assertEquals("118 Min.", text(details, R.id.layout_movie_detail_fragment_text_screening_duration));
        assertEquals("Drama", text(details, R.id.layout_movie_detail_fragment_text_screening_genre));
        // childTexts starts at index 1, so the first child of each people container is skipped and
        // only the names are compared.
        assertEquals(Arrays.asList("Paul Lindner"), childTexts(details, R.id.layout_movie_detail_fragment_container_director, 1));
        assertEquals(Arrays.asList("Clara Hoffmann"), childTexts(details, R.id.layout_movie_detail_fragment_container_screenplay, 1));
        // Each cast entry reads as the actor's name, "als", then the role, in the backend's order.
        assertEquals(Arrays.asList("Anna Weber als Marie", "Jonas Richter als Felix"), childTexts(details, R.id.layout_movie_detail_fragment_container_cast, 1));
    }

    @Test
    public void aPersonFromTheCastShowsNameWithAgeAndBiography() {
        ViewGroup cast = openDetails().getView().findViewById(R.id.layout_movie_detail_fragment_container_cast);
        // Child 1 is the first cast entry, because child 0 of the container is not a person.
        cast.getChildAt(1).performClick();
        View person = awaitTop(CINMoviePersonDetailFragment.class).getView();
        // The age is computed from the birth date at run time, so the expected title stays right
        // as years pass.
        int age = Period.between(LocalDate.of(1978, 3, 14), LocalDate.now()).getYears();
        assertEquals("Anna Weber (" + age + ")", toolbarTitle());
        assertTrue(text(person, R.id.layout_movie_detail_person_fragment_biography).startsWith("Anna Weber stand zuerst in Leipzig"));
    }

    @Test
    public void tappingAStarStoresTheDevicesRatingAndReopeningShowsItAndTheNewAverage() {
        CINMovieDetailFragment details = openDetails();
        // Page 1 of the rating pager is the average, with the number of ratings in brackets.
        View overall = awaitRatingPage(details, 1);
        assertEquals("(2)", text(overall, R.id.layout_overall_rating_text_num_ratings));
        assertEquals("Sehr gut", text(overall, R.id.layout_overall_rating_info));
        View mine = awaitRatingPage(details, 0);
        // Tapping the first star sets this device's rating to 1 and updates the label at once.
        // Storing it on the backend happens asynchronously.
        mine.findViewById(R.id.layout_cinema_user_rating_star1).performClick();
        assertEquals("Sehr schlecht", text(mine, R.id.layout_user_rating_text));
        // The rating is looked up by movie bulk id and this device's id. The backend is then
        // polled until it reports rating 1 for this device.
        String ask = "{\"movieBulkId\":11,\"clientId\":\"" + CINGlobal.kANDROID_DEVICE_ID + "\"}";
        idleUntil("rating 1 stored", () -> post("movieRating/byMovieBulkIdAndClientId", ask).toString().contains("\"rating\":1"), 10000);

        // Going back pops the details and leaves the show picker on top, which
        // openDetailsFromPicker requires.
        mMain.onBackPressed();
        details = openDetailsFromPicker();
        mine = awaitRatingPage(details, 0);
        // Reopened details show the stored rating: the first star active, the second inactive, and
        // the matching label.
        assertEquals("Sehr schlecht", text(mine, R.id.layout_user_rating_text));
        assertEquals(R.drawable.score_aktiv, drawableRes(mine, R.id.layout_cinema_user_rating_star1));
        assertEquals(R.drawable.score_inaktiv, drawableRes(mine, R.id.layout_cinema_user_rating_star2));
        overall = awaitRatingPage(details, 1);
        // The average page now counts one more rating, and its label reflects the new average.
        assertEquals("(3)", text(overall, R.id.layout_overall_rating_text_num_ratings));
        assertEquals("Gut", text(overall, R.id.layout_overall_rating_info));
    }

    @Test
    public void cinemaContactShowsAddressAndMapAndStartsDialNavigationAndBrowser() {
        openProgramme("Kino Mitte");
        // On the programme screen, the info action opens the cinema's contact page.
        toolbar().getMenu().performIdentifierAction(R.id.action_info, 0);
        CINCinemaContactFragment contact = awaitTop(CINCinemaContactFragment.class);
        View view = contact.getView();
        assertEquals("030 1234567", text(view, R.id.layout_contact_info_telephone));
        assertEquals("http://kino-mitte.example", text(view, R.id.layout_contact_info_homepage));
        assertEquals("Rosenthaler Str. 12", text(view, R.id.layout_contact_info_adressline1));
        assertEquals("10119 Berlin", text(view, R.id.layout_contact_info_adressline2));
        // The map arrives through a callback, so it is written into a one-element array that the
        // lambda can assign to. The short idle lets the callback run before the markers are read.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) contact.getChildFragmentManager().findFragmentById(R.id.layout_contact_mapView)).getMapAsync(m -> map[0] = m);
        idleFor(100);
        assertEquals(1, map[0].getMarkers().size());
        // The contact map carries exactly one marker, placed at the cinema's coordinates.
        assertEquals(new LatLng(52.5219, 13.4132), map[0].getMarkers().get(0).getPosition());

        // Each tap is checked through the intent it started: action, data, and the package when
        // one is named.
        assertEquals(Intent.ACTION_DIAL + " tel:030 1234567", tap(view, R.id.layout_contact_container_phone));
        // The address opens driving directions to the cinema's coordinates and names the maps
        // app's package.
        assertEquals(Intent.ACTION_VIEW + " http://maps.google.com/maps?daddr=52.5219,13.4132&mode=driving com.google.android.apps.maps",
                tap(view, R.id.layout_contact_container_address));
        assertEquals(Intent.ACTION_VIEW + " http://kino-mitte.example", tap(view, R.id.layout_contact_container_homepage));
    }

    @Test
    public void aHomepageThatIsAMailAddressOpensTheMailApp() {
        startApp();
        CINCinemaContactFragment contact = new CINCinemaContactFragment();
        // The cinema is built from JSON with only a name and a homepage, then pushed directly
        // without browsing. The homepage is a mail address rather than a web URL.
        contact.setData(new Gson().fromJson("{\"name\":\"Kino am See\",\"homepage\":\"kasse@kino-am-see.example\"}", CINCinema.class));
        CINApplication.getFragmentManager().pushFragment(contact);
        // With such a homepage, tapping it sends an ACTION_SENDTO mailto intent instead of opening
        // a browser.
        assertEquals(Intent.ACTION_SENDTO + " mailto:kasse@kino-am-see.example",
                tap(awaitTop(CINCinemaContactFragment.class).getView(), R.id.layout_contact_container_homepage));
    }

    private void openProgramme(String cinema) {
        openCinemasPage();
        awaitRows("Berlin", "Brandenburg", "Hamburg");
        MenuItem search = toolbar().getMenu().findItem(R.id.main_search_menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(cinema, true);
        // The search results shrink to the single match asynchronously. The wait holds until
        // exactly one row is left and it starts with the cinema's name.
        idleUntil("search result " + cinema, () -> rowTexts(browserList()).size() == 1 && rowTexts(browserList()).get(0).startsWith(cinema), 10000);
        tapRow(cinema);
        // The programme list is read from the screenings fragment only once that fragment is on
        // top with a view.
        ListView list = awaitTop(CINCinemaScreeningsFragment.class).getView().findViewById(R.id.cinema_detail_fragment_listlayout);
        // Rows appear before their movies are loaded and stay blank until then. The wait holds
        // until the list has rows and none of them has empty text.
        idleUntil("programme rows", () -> list.getAdapter().getCount() > 0 && rowTexts(list).stream().noneMatch(String::isEmpty), 10000);
    }

    private void openPicker(String cinema, String movie) {
        openProgramme(cinema);
        ListView list = top().getView().findViewById(R.id.cinema_detail_fragment_listlayout);
        // The title is read from a freshly built view for each position, so movies below the
        // visible part of the list are found too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), R.id.layout_moviebrowser_cell_title).equals(movie)) {
                // The click passes the position as the item id as well.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                awaitTop(CINCinemaTicketsFragment.class);
                return;
            }
        }
        // If no row has that exact title, the test fails and lists the titles it did find.
        throw new AssertionError("no " + movie + " in " + rowTexts(list));
    }

    private CINMovieDetailFragment openDetails() {
        openPicker("Kino Mitte", "Der lange Sommer");
        return openDetailsFromPicker();
    }

    /**
     * This only works with the show picker on top, because its info action is what opens the movie
     * details.
     */
    private CINMovieDetailFragment openDetailsFromPicker() {
        awaitTop(CINCinemaTicketsFragment.class);
        toolbar().getMenu().performIdentifierAction(R.id.action_info, 0);
        return awaitTop(CINMovieDetailFragment.class);
    }

    /** Page 0 (this device's rating) or 1 (the average) of the rating pager, once shown. */
    private static View awaitRatingPage(CINMovieDetailFragment details, int page) {
        ViewPager pager = details.getView().findViewById(R.id.layout_movie_detail_fragment_viewPager_rating);
        // The adapter is set only after the movie data arrive, and a page's fragment has no view
        // until the pager creates it. Both are checked before the view is read.
        idleUntil("rating page " + page, () -> pager.getAdapter() != null
                && ((CINMovieDetailRatingPagerAdapter) pager.getAdapter()).getItem(page).getView() != null, 10000);
        return ((CINMovieDetailRatingPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    /** Taps the view and describes the intent it started: action, data and the package it names. */
    private static String tap(View root, int id) {
        root.findViewById(id).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The package is appended only when the intent names a component. For example, the dial
        // tap yields the DIAL action, a space, and "tel:030 1234567".
        return intent.getAction() + " " + intent.getData() + (intent.getComponent() != null ? " " + intent.getComponent().getPackageName() : "");
    }

    private static int drawableRes(View root, int id) {
        // Robolectric records which resource each drawable was loaded from, so icons can be
        // compared by their R.drawable id.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static CINAbstractFragment top() {
        // This is the app's own fragment stack, not the activity's support fragment manager.
        return CINApplication.getFragmentManager().getTopFragment();
    }

    private void openCinemasPage() {
        mMain = startApp();
        ((ViewPager) mMain.findViewById(R.id.viewPager)).setCurrentItem(2);
        idleFor(200);
    }

    private View browserView() {
        // The browser is searched among the activity's support fragments. get() throws if none is
        // attached.
        return mMain.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CINCinemaBrowserFragment).findFirst().get().getView();
    }

    private ListView browserList() {
        return browserView().findViewById(R.id.layout_cinemabrowser_listview);
    }

    /** Each row's visible texts, joined by a space. */
    private static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh with a null convertView, then trimmed so leading or trailing
            // spaces do not affect comparisons.
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    /**
     * TextView text is returned even when empty, and visibility is not checked. Groups join the
     * non-empty texts of their children depth first, one space apart. For example, a row with
     * title "Kino Mitte" and subtitle "Berlin" gives "Kino Mitte Berlin".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) {
                    s.append(s.length() > 0 ? " " : "").append(t);
                }
            }
        }
        return s.toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void awaitRows(String... expected) {
        List<String> want = Arrays.asList(expected);
        long end = System.currentTimeMillis() + 10000;
        // Polling every 50 ms for up to ten seconds, it waits until the rows match and the
        // progress bar is no longer visible. This way a list still loading is never taken as
        // final.
        while (System.currentTimeMillis() < end && !(rowTexts(browserList()).equals(want)
                && browserView().findViewById(R.id.layout_cinemabrowser_progressbar).getVisibility() != View.VISIBLE)) {
            idleFor(50);
        }
        // If the wait ran out, this assertion reports the rows actually shown.
        assertEquals(want, rowTexts(browserList()));
    }

    private void tapRow(String startOfText) {
        ListView list = browserList();
        List<String> rows = rowTexts(list);
        for (int i = 0; i < rows.size(); i++) {
            // The first row starting with the prefix wins, so the order of rows decides which one
            // is tapped when several match.
            if (rows.get(i).startsWith(startOfText)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // The short idle lets the browser start loading the next level before the caller
                // waits for rows.
                idleFor(100);
                return;
            }
        }
        throw new AssertionError("no row " + startOfText + " in " + rows);
    }

    /** The texts of the children of a view group, from the given child on. */
    private static List<String> childTexts(View root, int id, int from) {
        ViewGroup group = root.findViewById(id);
        List<String> texts = new ArrayList<>();
        for (int i = from; i < group.getChildCount(); i++) {
            // Each child's text is gathered recursively through texts, so a chip's label is found
            // even when it is nested.
            texts.add(texts(group.getChildAt(i)));
        }
        return texts;
    }

    private List<String> chips() {
        return childTexts(browserView(), R.id.layout_cinemabrowser_statecontainer, 0);
    }

    private void removeChip(String title) {
        ViewGroup container = browserView().findViewById(R.id.layout_cinemabrowser_statecontainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            // The chip's whole text must equal the title. Its close button, not the chip itself,
            // is clicked.
            if (texts(container.getChildAt(i)).equals(title)) {
                container.getChildAt(i).findViewById(R.id.layout_cinemabrowser_category_cell_closebutton).performClick();
                idleFor(100);
                return;
            }
        }
        throw new AssertionError("no chip " + title + " in " + chips());
    }

    private Toolbar toolbar() {
        return mMain.findViewById(R.id.toolbar);
    }

    private String toolbarTitle() {
        return ((TextView) mMain.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static <T extends CINAbstractFragment> T awaitTop(Class<T> type) {
        // It waits up to ten seconds until a fragment of that type is on top and its view exists.
        idleUntil(type.getSimpleName() + " on top", () -> type.isInstance(CINApplication.getFragmentManager().getTopFragment())
                && CINApplication.getFragmentManager().getTopFragment().getView() != null, 10000);
        // The extra idle lets work posted after the view is created finish before callers read the
        // view.
        idleFor(300);
        return type.cast(CINApplication.getFragmentManager().getTopFragment());
    }

    /** The stand-in's shows of a cinema by movie id, the movies in the order of their first show. */
    private static Map<String, List<DateTime>> shows(String cinemaId) {
        Map<String, List<DateTime>> shows = new LinkedHashMap<>();
        for (JsonElement s : post("screening/byCinemaIds", "{\"cinemaIds\":[\"" + cinemaId + "\"]}").getAsJsonArray()) {
            // computeIfAbsent opens a list the first time a movie id appears. The key order is
            // therefore the order of first appearance in the backend's answer, and each start
            // value is epoch milliseconds.
            shows.computeIfAbsent(s.getAsJsonObject().get("movieId").getAsString(), k -> new ArrayList<>())
                    .add(new DateTime(s.getAsJsonObject().get("start").getAsLong()));
        }
        return shows;
    }

    private static List<String> firstDayTimes(List<DateTime> shows) {
        List<String> times = new ArrayList<>();
        for (DateTime show : shows) {
            // Only shows on the same local date as the list's first entry are kept, in list order.
            if (show.toLocalDate().equals(shows.get(0).toLocalDate())) {
                times.add(CINDateUtil.convertTimeToStringShort(show));
            }
        }
        return times;
    }

    /** A request to the stand-in, as the app's backend would answer it. */
    private static JsonElement post(String route, String body) {
        try {
            // The route is appended to the backend's API base, and the body is sent as UTF-8 JSON
            // with a POST.
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/api/" + route).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // For status 400 and above the error stream is read, so an error answer is parsed as
            // JSON too.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any failure, including unparsable JSON, is rethrown unchecked and fails the calling
            // test.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aResumedCinemasPageStartsOverWithoutTheOldChips() {
        openCinemasPage();
        awaitRows("Berlin", "Brandenburg", "Hamburg");
        tapRow("Brandenburg");
        awaitRows("Bernau", "Potsdam");
        tapRow("Potsdam");
        awaitRows("Babelsberg", "Innenstadt");
        // the user leaves the app and comes back
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(mMain);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(mMain);
        // After resuming, the browser starts again from the state list with no chips.
        awaitRows("Berlin", "Brandenburg", "Hamburg");
        assertEquals(0, chips().size());
        // Drilling down still works after the reset.
        drillDownToBerlinMitte();
    }

    @Test
    public void aRecycledProgrammeRowKeepsNothingOfTheMovieBefore() {
        openProgramme("Kino Mitte");
        ListView list = top().getView().findViewById(R.id.cinema_detail_fragment_listlayout);
        // The row built for position 0 is passed back below as the convertView for position 1, the
        // way a ListView recycles rows.
        View row = list.getAdapter().getView(0, null, list);
        CINScreeningGroup second = (CINScreeningGroup) list.getAdapter().getItem(1);
        // the second movie's details, then the movie itself, not loaded yet
        second.getMovieObject().setMovieBulk(null);
        row = list.getAdapter().getView(1, row, list);
        // The title comes from the movie itself, and the description is cleared rather than left
        // over from the first movie.
        assertEquals(second.getMovieObject().getName(), text(row, R.id.layout_moviebrowser_cell_title));
        assertEquals("", text(row, R.id.layout_moviebrowser_cell_description));
        // With no movie object at all, both title and footer are cleared.
        second.setMovieObject(null);
        row = list.getAdapter().getView(1, row, list);
        assertEquals("", text(row, R.id.layout_moviebrowser_cell_title));
        assertEquals("", text(row, R.id.layout_moviebrowser_cell_footer));
    }

    @Test
    public void aCinemaWithoutShowsStopsTheSpinner() {
        startApp();
        CINCinemaScreeningsFragment programme = new CINCinemaScreeningsFragment();
        // Only an id and a name are set, and the backend has no shows for id 999.
        programme.setCinema(new Gson().fromJson("{\"cinemaId\":\"999\",\"name\":\"Kino am See\"}", CINCinema.class));
        CINApplication.getFragmentManager().pushFragment(programme);
        View view = awaitTop(CINCinemaScreeningsFragment.class).getView();
        // The spinner must go GONE within five seconds even though the answer holds nothing,
        // leaving an empty list.
        idleUntil("spinner gone", () -> view.findViewById(R.id.cinema_detail_fragment_progressbar).getVisibility() == View.GONE, 5000);
        assertEquals(0, ((ListView) view.findViewById(R.id.cinema_detail_fragment_listlayout)).getAdapter().getCount());
    }

    @Test
    public void ratingPagesStayInTheirOwnDetailsAndAPageWithoutRatingTakesNoTap() {
        mMain = startApp();
        CINMovieDetailFragment first = new CINMovieDetailFragment();
        first.setData(movie("101"));
        CINApplication.getFragmentManager().pushFragment(first);
        awaitRatingPage(awaitTop(CINMovieDetailFragment.class), 0);
        CINMovieDetailFragment second = new CINMovieDetailFragment();
        second.setData(movie("102"));
        CINApplication.getFragmentManager().pushFragment(second);
        // The second details fragment is stacked on the first, and its rating page is awaited
        // separately.
        View page = awaitRatingPage(awaitTop(CINMovieDetailFragment.class), 0);
        // The page must sit inside the second fragment's own pager. The identity check catches a
        // page attached to the first details' pager instead.
        assertTrue(page.getParent() == second.getView().findViewById(R.id.layout_movie_detail_fragment_viewPager_rating));

        // a page restored by the system has no rating
        CINMovieDetailUserRatingFragment restored = new CINMovieDetailUserRatingFragment();
        // A user-rating fragment is added directly without any movie data. commitNow creates its
        // view at once.
        mMain.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, restored).commitNow();
        String shown = text(restored.getView(), R.id.layout_user_rating_text);
        restored.getView().findViewById(R.id.layout_cinema_user_rating_star1).performClick();
        // Without a rating to show, tapping a star leaves the label as it was.
        assertEquals(shown, text(restored.getView(), R.id.layout_user_rating_text));
    }

    @Test
    public void detailsOfAMovieWithoutGenresOrSynopsisSayNotAvailable() {
        startApp();
        // The movie record is fetched raw so that fields can be removed before parsing.
        JsonObject json = post("movie/byIds", "{\"ids\":[\"102\"]}").getAsJsonArray().get(0).getAsJsonObject();
        json.getAsJsonObject("movieBulk").remove("genres");
        json.getAsJsonObject("movieBulk").remove("longDesc");
        CINMovieDetailFragment details = new CINMovieDetailFragment();
        // Parsing uses the app's own Gson instance, so the same type handling applies as for live
        // responses.
        details.setData(CINVolleyRequest.gson.fromJson(json, CINMovie.class));
        CINApplication.getFragmentManager().pushFragment(details);
        View view = awaitTop(CINMovieDetailFragment.class).getView();
        // A missing genre list shows the "not available" string, while a missing synopsis shows
        // nothing.
        assertEquals(CINApplication.getContext().getString(R.string.fragment_movie_detail_not_available),
                text(view, R.id.layout_movie_detail_fragment_text_screening_genre));
        assertEquals("", text(view, R.id.layout_movie_detail_fragment_text_description_info));
    }

    private static CINMovie movie(String id) {
        // The first element of the backend's answer for that id is parsed with the app's Gson.
        return CINVolleyRequest.gson.fromJson(post("movie/byIds", "{\"ids\":[\"" + id + "\"]}").getAsJsonArray().get(0), CINMovie.class);
    }
}
