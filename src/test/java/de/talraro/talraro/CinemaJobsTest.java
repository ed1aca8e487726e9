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
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.talraro.talraro.fragments.CINAbstractFragment;
import de.talraro.talraro.fragments.CINCinemaBrowserFragment;
import de.talraro.talraro.fragments.CINCinemaScreeningsFragment;
import de.talraro.talraro.util.CINDateUtil;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-10: the cinemas page (drill-down, chips, name search) and a cinema's programme. */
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

    //==============
    // Helpers
    //==============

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
