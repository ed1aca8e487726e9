package de.talraro.talraro;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import de.talraro.talraro.fragments.CINAbstractFragment;
import de.talraro.talraro.fragments.CINCinemaBrowserFragment;
import de.talraro.talraro.fragments.CINCinemaContactFragment;
import de.talraro.talraro.fragments.CINCinemaScreeningsFragment;
import de.talraro.talraro.fragments.CINCinemaTicketsFragment;
import de.talraro.talraro.fragments.CINDateTimePickerAdapter;
import de.talraro.talraro.fragments.CINMovieDetailFragment;
import de.talraro.talraro.fragments.CINMovieDetailRatingPagerAdapter;
import de.talraro.talraro.fragments.CINMoviePersonDetailFragment;
import de.talraro.talraro.fragments.CINSeatsBookingFragment;
import de.talraro.talraro.fragments.CINTicketBuySignInFragment;
import de.talraro.talraro.model.CINCinema;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9-16: the cinemas page (drill-down, chips, name search), a cinema's programme, the show picker, movie details,
 * a person, the rating, the trailer and the cinema contact, each from the app's start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaJobsTest extends AppTestSupport {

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
        assertEquals(Arrays.asList("Brandenburg", "Potsdam", "Innenstadt"), chips());

        removeChip("Potsdam");
        awaitRows("Bernau", "Potsdam");
        assertEquals(Arrays.asList("Brandenburg"), chips());
        // a city without districts lists its cinemas at once
        tapRow("Bernau");
        awaitRows("Bernauer Lichtspiele Bernau");
        assertEquals(Arrays.asList("Brandenburg", "Bernau"), chips());

        removeChip("Brandenburg");
        awaitRows("Berlin", "Brandenburg", "Hamburg");
        assertEquals(0, chips().size());
        assertEquals(View.GONE, browserView().findViewById(R.id.layout_cinemabrowser_divider).getVisibility());
    }

    @Test
    public void aStateWithOneCityGoesStraightToItsDistricts() {
        openCinemasPage();
        awaitRows("Berlin", "Brandenburg", "Hamburg");
        tapRow("Berlin");
        awaitRows("Kreuzberg", "Mitte", "Prenzlauer Berg");
        tapRow("Mitte");
        awaitRows("Kino Mitte Berlin");
        assertEquals(Arrays.asList("Berlin", "Mitte"), chips());
        removeChip("Mitte");
        awaitRows("Kreuzberg", "Mitte", "Prenzlauer Berg");
        assertEquals(Arrays.asList("Berlin"), chips());
    }

    @Test
    public void nameSearchListsMatchingCinemasAndANoMatchLeavesTheList() {
        openCinemasPage();
        awaitRows("Berlin", "Brandenburg", "Hamburg");
        tapRow("Hamburg");
        awaitRows("Altona");
        MenuItem search = toolbar().getMenu().findItem(R.id.main_search_menu_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        searchView.setQuery("kino", true);
        awaitRows("Kino Mitte Berlin", "Kino Babelsberg Potsdam", "Elbkino Altona Hamburg");
        assertEquals(0, chips().size());

        searchView.setQuery("Zoopalast", true);
        idleFor(1000);
        awaitRows("Kino Mitte Berlin", "Kino Babelsberg Potsdam", "Elbkino Altona Hamburg");

        search.collapseActionView();
        awaitRows("Berlin", "Brandenburg", "Hamburg");
    }

    @Test
    public void aCinemasProgrammeListsItsMoviesWithStartTimesSoonestFirst() {
        openCinemasPage();
        awaitRows("Berlin", "Brandenburg", "Hamburg");
        tapRow("Berlin");
        awaitRows("Kreuzberg", "Mitte", "Prenzlauer Berg");
        tapRow("Mitte");
        awaitRows("Kino Mitte Berlin");
        tapRow("Kino Mitte");

        CINCinemaScreeningsFragment programme = awaitTop(CINCinemaScreeningsFragment.class);
        assertEquals("Kino Mitte", toolbarTitle());
        ListView list = programme.getView().findViewById(R.id.cinema_detail_fragment_listlayout);
        idleUntil("all programme rows", () -> list.getAdapter().getCount() == 7 && rowTexts(list).stream().noneMatch(String::isEmpty), 10000);

        // expected: each movie of the stand-in's next 7 days, ordered by its first show, with that day's times
        JsonArray groups = post("screening/byCinemaIdsGroupedByMovie", "{\"cinemaIds\":[\"17\"]}").getAsJsonArray();
        List<long[]> expected = new ArrayList<>();
        for (JsonElement g : groups) {
            JsonArray shows = g.getAsJsonObject().getAsJsonArray("screenings");
            long[] starts = new long[shows.size() + 1];
            starts[0] = Long.parseLong(g.getAsJsonObject().get("movieId").getAsString());
            for (int i = 0; i < shows.size(); i++) {
                starts[i + 1] = shows.get(i).getAsJsonObject().get("start").getAsLong();
            }
            expected.add(starts);
        }
        expected.sort((a, b) -> Long.compare(a[1], b[1]));
        for (int i = 0; i < expected.size(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            DateTime first = new DateTime(expected.get(i)[1]);
            StringBuilder times = new StringBuilder(CINDateUtil.getHumanConversationWeekday(first));
            for (int k = 1; k < expected.get(i).length; k++) {
                DateTime start = new DateTime(expected.get(i)[k]);
                if (start.toLocalDate().equals(first.toLocalDate())) {
                    times.append(' ').append(CINDateUtil.convertTimeToStringShort(start));
                }
            }
            assertEquals(movieName(expected.get(i)[0]), text(row, R.id.layout_moviebrowser_cell_title));
            assertEquals(times.toString(), text(row, R.id.layout_moviebrowser_cell_footer));
            assertEquals(movieName(expected.get(i)[0]).contains("(3D)"),
                    row.findViewById(R.id.layout_moviebrowser_cell_icon_3d).getVisibility() == View.VISIBLE);
            assertEquals(movieName(expected.get(i)[0]).contains("(OmU)"),
                    row.findViewById(R.id.layout_moviebrowser_cell_icon_omu).getVisibility() == View.VISIBLE);
        }
    }


    @Test
    public void showPickerListsFutureShowsOfTheMovieAndBuyingLoggedOutAsksToSignIn() {
        openPicker("Kino Mitte", "Der lange Sommer");
        View picker = top().getView();
        assertEquals("Der lange Sommer", toolbarTitle());
        assertEquals("Kino Mitte", text(picker, R.id.layout_tickets_cinema_name));
        List<DateTime> shows = new ArrayList<>();
        for (JsonElement s : post("screening/byCinemaIds", "{\"cinemaIds\":[\"17\"]}").getAsJsonArray()) {
            if (s.getAsJsonObject().get("movieId").getAsString().equals("101")) {
                shows.add(new DateTime(s.getAsJsonObject().get("start").getAsLong()));
            }
        }
        List<String> firstDayTimes = new ArrayList<>();
        for (DateTime show : shows) {
            if (show.toLocalDate().equals(shows.get(0).toLocalDate())) {
                firstDayTimes.add(CINDateUtil.convertTimeToStringShort(show));
            }
        }
        List<String> dates = pagerTexts(picker, R.id.layout_tickets_viewPagerDate);
        assertTrue(dates.get(0), dates.get(0).endsWith(CINDateUtil.convertDateToStringLong(shows.get(0))));
        assertEquals(firstDayTimes, pagerTexts(picker, R.id.layout_tickets_viewPagerTime));
        assertEquals(R.drawable.cinemas__movie_fsk_12, drawableRes(picker, R.id.layout_tickets_info_icon_age));
        for (int icon : new int[]{R.id.layout_tickets_info_icon_type_3d, R.id.layout_tickets_info_icon_type_omu, R.id.layout_tickets_info_icon_type_ov}) {
            assertEquals(View.INVISIBLE, picker.findViewById(icon).getVisibility());
        }

        picker.findViewById(R.id.layout_tickets_big_poster_image_view).performClick();
        assertEquals("http://images.example/poster/w780/der-lange-sommer.jpg",
                nextStarted(CINImageViewActivity.class).getStringExtra("kINTENT_IMAGEURL"));

        assertEquals(View.VISIBLE, picker.findViewById(R.id.layout_tickets_bottom_inforow_tickets).getVisibility());
        picker.findViewById(R.id.layout_tickets_bottom_inforow_tickets).performClick();
        awaitTop(CINTicketBuySignInFragment.class);
    }

    @Test
    public void showPickerLeavesOutPastShows() {
        startApp();
        long now = System.currentTimeMillis();
        long hour = 3600 * 1000L;
        CINScreeningGroup group = new Gson().fromJson("{\"movieId\":\"101\",\"screenings\":[{\"start\":" + (now - hour) + "},{\"start\":"
                + (now + hour) + "},{\"start\":" + (now + 25 * hour) + "}]}", CINScreeningGroup.class);
        CINDateTimePickerAdapter dates = new CINDateTimePickerAdapter(RuntimeEnvironment.getApplication(), group,
                CINDateTimePickerAdapter.ViewPagerMode.VIEW_PAGER_MODE_DATE, null);
        assertEquals(2, dates.getCount());
        CINDateTimePickerAdapter times = new CINDateTimePickerAdapter(RuntimeEnvironment.getApplication(), group,
                CINDateTimePickerAdapter.ViewPagerMode.VIEW_PAGER_MODE_TIME, dates.getDateAtPosition(0));
        assertEquals(1, times.getCount());
        assertEquals(now + hour, times.getStartDateTimeAtPosition(0).longValue());
    }

    @Test
    public void loggedInBuyingOpensTheSeatPlanAndAMovieWithoutVideoHasNoPlayButton() {
        SignInPreference.saveUserName("max@example.com");
        SignInPreference.savePasswordHash(CINHashUtil.computePasswordHash("kino1234", "max@example.com", "PASSWORD_SALT_PLACEHOLDER"));
        openPicker("Kino Mitte", "Die Kinder vom Kiez");
        View picker = top().getView();
        assertEquals(View.GONE, picker.findViewById(R.id.layout_tickets_big_poster_image_view_playbutton).getVisibility());
        assertEquals(R.drawable.cinemas__movie_fsk_0, drawableRes(picker, R.id.layout_tickets_info_icon_age));
        picker.findViewById(R.id.layout_tickets_bottom_inforow_tickets).performClick();
        awaitTop(CINSeatsBookingFragment.class);
    }

    @Test
    public void noBuyBarWithoutETicketAndVersionIconsShowOnlyTheMoviesVersion() {
        openPicker("Lichtspiele Prenzlauer Berg", "The Quiet Field (OV)");
        View picker = top().getView();
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.layout_tickets_bottom_inforow_tickets).getVisibility());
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
        Intent trailer = nextStarted(CINYouTubeActivity.class);
        assertEquals("ls11Trailer", trailer.getStringExtra("kINTENT_YOUTUBE"));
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
        assertEquals(Arrays.asList("Paul Lindner"), people(details, R.id.layout_movie_detail_fragment_container_director));
        assertEquals(Arrays.asList("Clara Hoffmann"), people(details, R.id.layout_movie_detail_fragment_container_screenplay));
        assertEquals(Arrays.asList("Anna Weber als Marie", "Jonas Richter als Felix"), people(details, R.id.layout_movie_detail_fragment_container_cast));
    }

    @Test
    public void aPersonFromTheCastShowsNameWithAgeAndBiography() {
        ViewGroup cast = openDetails().getView().findViewById(R.id.layout_movie_detail_fragment_container_cast);
        cast.getChildAt(1).performClick();
        View person = awaitTop(CINMoviePersonDetailFragment.class).getView();
        int age = Period.between(LocalDate.of(1978, 3, 14), LocalDate.now()).getYears();
        assertEquals("Anna Weber (" + age + ")", toolbarTitle());
        assertTrue(text(person, R.id.layout_movie_detail_person_fragment_biography).startsWith("Anna Weber stand zuerst in Leipzig"));
    }

    @Test
    public void tappingAStarStoresTheDevicesRatingAndReopeningShowsItAndTheNewAverage() {
        CINMovieDetailFragment details = openDetails();
        View overall = awaitRatingPage(details, 1);
        assertEquals("(2)", text(overall, R.id.layout_overall_rating_text_num_ratings));
        assertEquals("Sehr gut", text(overall, R.id.layout_overall_rating_info));
        View mine = awaitRatingPage(details, 0);
        mine.findViewById(R.id.layout_cinema_user_rating_star1).performClick();
        assertEquals("Sehr schlecht", text(mine, R.id.layout_user_rating_text));
        String ask = "{\"movieBulkId\":11,\"clientId\":\"" + CINGlobal.kANDROID_DEVICE_ID + "\"}";
        idleUntil("the rating stored", () -> post("movieRating/byMovieBulkIdAndClientId", ask).getAsJsonObject().has("rating"), 10000);
        assertEquals(1, post("movieRating/byMovieBulkIdAndClientId", ask).getAsJsonObject().get("rating").getAsInt());

        mMain.onBackPressed();
        details = openDetailsFromPicker();
        mine = awaitRatingPage(details, 0);
        assertEquals("Sehr schlecht", text(mine, R.id.layout_user_rating_text));
        assertEquals(R.drawable.score_aktiv, drawableRes(mine, R.id.layout_cinema_user_rating_star1));
        assertEquals(R.drawable.score_inaktiv, drawableRes(mine, R.id.layout_cinema_user_rating_star2));
        overall = awaitRatingPage(details, 1);
        assertEquals("(3)", text(overall, R.id.layout_overall_rating_text_num_ratings));
        assertEquals("Gut", text(overall, R.id.layout_overall_rating_info));
        assertEquals(R.drawable.score_aktiv, drawableRes(overall, R.id.layout_cinema_overall_rating_star3));
        assertEquals(R.drawable.score_inaktiv, drawableRes(overall, R.id.layout_cinema_overall_rating_star4));
    }

    @Test
    public void cinemaContactShowsAddressAndMapAndStartsDialNavigationAndBrowser() {
        openProgramme("Kino Mitte");
        toolbar().getMenu().performIdentifierAction(R.id.action_info, 0);
        CINCinemaContactFragment contact = awaitTop(CINCinemaContactFragment.class);
        View view = contact.getView();
        assertEquals("030 1234567", text(view, R.id.layout_contact_info_telephone));
        assertEquals("http://kino-mitte.example", text(view, R.id.layout_contact_info_homepage));
        assertEquals("Rosenthaler Str. 12", text(view, R.id.layout_contact_info_adressline1));
        assertEquals("10119 Berlin", text(view, R.id.layout_contact_info_adressline2));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) contact.getChildFragmentManager().findFragmentById(R.id.layout_contact_mapView)).getMapAsync(m -> map[0] = m);
        idleFor(100);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(new LatLng(52.5219, 13.4132), map[0].getMarkers().get(0).getPosition());

        view.findViewById(R.id.layout_contact_container_phone).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:030 1234567", dial.getData().toString());
        view.findViewById(R.id.layout_contact_container_address).performClick();
        Intent navigate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?daddr=52.5219,13.4132&mode=driving", navigate.getData().toString());
        assertEquals("com.google.android.apps.maps", navigate.getComponent().getPackageName());
        view.findViewById(R.id.layout_contact_container_homepage).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://kino-mitte.example", browser.getData().toString());
    }

    @Test
    public void aHomepageThatIsAMailAddressOpensTheMailApp() {
        startApp();
        CINCinemaContactFragment contact = new CINCinemaContactFragment();
        contact.setData(new Gson().fromJson("{\"cinemaId\":\"99\",\"name\":\"Kino am See\",\"homepage\":\"kasse@kino-am-see.example\","
                + "\"latitude\":52.4,\"longitude\":13.0}", CINCinema.class));
        CINApplication.getFragmentManager().pushFragment(contact);
        awaitTop(CINCinemaContactFragment.class).getView().findViewById(R.id.layout_contact_container_homepage).performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:kasse@kino-am-see.example", mail.getData().toString());
    }

    //==============
    // Helpers
    //==============

    private void openProgramme(String cinema) {
        openCinemasPage();
        awaitRows("Berlin", "Brandenburg", "Hamburg");
        MenuItem search = toolbar().getMenu().findItem(R.id.main_search_menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(cinema, true);
        idleUntil("search result " + cinema, () -> rowTexts(browserList()).size() == 1 && rowTexts(browserList()).get(0).startsWith(cinema), 10000);
        tapRow(cinema);
        ListView list = awaitTop(CINCinemaScreeningsFragment.class).getView().findViewById(R.id.cinema_detail_fragment_listlayout);
        idleUntil("programme rows", () -> list.getAdapter().getCount() > 0 && rowTexts(list).stream().noneMatch(String::isEmpty), 10000);
    }

    private void openPicker(String cinema, String movie) {
        openProgramme(cinema);
        ListView list = top().getView().findViewById(R.id.cinema_detail_fragment_listlayout);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), R.id.layout_moviebrowser_cell_title).equals(movie)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                awaitTop(CINCinemaTicketsFragment.class);
                return;
            }
        }
        throw new AssertionError("no " + movie + " in " + rowTexts(list));
    }

    private CINMovieDetailFragment openDetails() {
        openPicker("Kino Mitte", "Der lange Sommer");
        return openDetailsFromPicker();
    }

    private CINMovieDetailFragment openDetailsFromPicker() {
        awaitTop(CINCinemaTicketsFragment.class);
        toolbar().getMenu().performIdentifierAction(R.id.action_info, 0);
        return awaitTop(CINMovieDetailFragment.class);
    }

    /** Page 0 (this device's rating) or 1 (the average) of the rating pager, once shown. */
    private static View awaitRatingPage(CINMovieDetailFragment details, int page) {
        ViewPager pager = details.getView().findViewById(R.id.layout_movie_detail_fragment_viewPager_rating);
        idleUntil("rating page " + page, () -> pager.getAdapter() != null
                && ((CINMovieDetailRatingPagerAdapter) pager.getAdapter()).getItem(page).getView() != null, 10000);
        return ((CINMovieDetailRatingPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    private static List<String> pagerTexts(View root, int pagerId) {
        ViewGroup pager = root.findViewById(pagerId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            texts.add(texts(pager.getChildAt(i)));
        }
        return texts;
    }

    /** The person rows of a container (after its label). */
    private static List<String> people(View root, int containerId) {
        ViewGroup container = root.findViewById(containerId);
        List<String> people = new ArrayList<>();
        for (int i = 1; i < container.getChildCount(); i++) {
            people.add(texts(container.getChildAt(i)));
        }
        return people;
    }

    private static int drawableRes(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static CINAbstractFragment top() {
        return CINApplication.getFragmentManager().getTopFragment();
    }

    private void openCinemasPage() {
        mMain = startApp();
        ((ViewPager) mMain.findViewById(R.id.viewPager)).setCurrentItem(2);
        idleFor(200);
    }

    private View browserView() {
        for (android.support.v4.app.Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (f instanceof CINCinemaBrowserFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no cinema browser page");
    }

    private ListView browserList() {
        return browserView().findViewById(R.id.layout_cinemabrowser_listview);
    }

    /** Each row's visible texts, joined by a space. */
    private static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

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
        while (System.currentTimeMillis() < end && !(rowTexts(browserList()).equals(want)
                && browserView().findViewById(R.id.layout_cinemabrowser_progressbar).getVisibility() != View.VISIBLE)) {
            idleFor(50);
        }
        assertEquals(want, rowTexts(browserList()));
    }

    private void tapRow(String startOfText) {
        ListView list = browserList();
        List<String> rows = rowTexts(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(startOfText)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idleFor(100);
                return;
            }
        }
        throw new AssertionError("no row " + startOfText + " in " + rows);
    }

    private List<String> chips() {
        ViewGroup container = browserView().findViewById(R.id.layout_cinemabrowser_statecontainer);
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            chips.add(text(container.getChildAt(i), R.id.layout_cinemabrowser_category_cell_title));
        }
        return chips;
    }

    private void removeChip(String title) {
        ViewGroup container = browserView().findViewById(R.id.layout_cinemabrowser_statecontainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (text(container.getChildAt(i), R.id.layout_cinemabrowser_category_cell_title).equals(title)) {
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
        idleUntil(type.getSimpleName() + " on top", () -> type.isInstance(CINApplication.getFragmentManager().getTopFragment())
                && CINApplication.getFragmentManager().getTopFragment().getView() != null, 10000);
        idleFor(300);
        return type.cast(CINApplication.getFragmentManager().getTopFragment());
    }

    private static String movieName(long movieId) {
        JsonArray movies = post("movie/byIds", "{\"ids\":[\"" + movieId + "\"]}").getAsJsonArray();
        return movies.get(0).getAsJsonObject().get("name").getAsString();
    }

    /** A request to the stand-in, as the app's backend would answer it. */
    private static JsonElement post(String route, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/api/" + route).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                 Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return JsonParser.parseString(s.hasNext() ? s.next() : "null");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
