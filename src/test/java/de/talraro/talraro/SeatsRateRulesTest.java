/*
 * Checks the seat tariff helper against one seat category with three prices, parsed from JSON by
 * Gson. helperForSeats tags each ImageView seat under R.id.object with details pointing at
 * category c1. It then hands the seats and the category map to CINSeatsRateHelper. The tests read
 * the rate models that the helper builds, and some first drive it through computeRates and
 * computeRatesForCurrentSeatsCount.
 */
package de.talraro.talraro;

import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.talraro.talraro.enumerations.CINPersonType;
import de.talraro.talraro.model.CINCategoryDetails;
import de.talraro.talraro.model.CINSeatDetails;
import de.talraro.talraro.model.CINSeatsRateModel;
import de.talraro.talraro.util.CINSeatsRateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The tariff sheet's rules: all seats start as adults; fewer seats are taken from the cheapest tariff first. */
@RunWith(RobolectricTestRunner.class)
public class SeatsRateRulesTest {

    /**
     * Builds a helper for count seats, all in category c1, whose three tariffs cost 9.5, 8.0 and
     * 6.0. It registers an empty rate listener before returning, and the tests that recompute
     * rates use that listener.
     */
    private CINSeatsRateHelper helperForSeats(int count) {
        Gson gson = new Gson();
        Map<String, CINCategoryDetails> categories = gson.fromJson("{\"c1\":{\"id\":\"c1\",\"name\":\"Parkett\",\"priceMap\":{"
                + "\"p1\":{\"id\":\"p1\",\"name\":\"Erwachsener\",\"price\":9.5},"
                + "\"p2\":{\"id\":\"p2\",\"name\":\"Student\",\"price\":8.0},"
                + "\"p3\":{\"id\":\"p3\",\"name\":\"Kind\",\"price\":6.0}}}}",
                new TypeToken<Map<String, CINCategoryDetails>>(){}.getType());
        ArrayList<ImageView> seats = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ImageView seat = new ImageView(RuntimeEnvironment.getApplication());
            // The tag under R.id.object is what links a seat to a category; only categoryId is
            // set, so every seat falls in c1.
            seat.setTag(R.id.object, gson.fromJson("{\"categoryId\":\"c1\"}", CINSeatDetails.class));
            seats.add(seat);
        }
        CINSeatsRateHelper helper = new CINSeatsRateHelper(seats, categories);
        helper.setSeatsRateListener(() -> { });
        return helper;
    }

    @Test
    public void tariffsAreSortedByPriceAndAllSeatsStartAsAdults() {
        // The expected model order is adult, student, child, which is the prices 9.5, 8.0 and 6.0
        // from highest to lowest; all three seats start on model 0 and none on the cheapest.
        ArrayList<CINSeatsRateModel> models = helperForSeats(3).getSeatsRateModels();
        assertEquals(CINPersonType.ADULT, models.get(0).getPersonType());
        assertEquals(CINPersonType.STUDENT, models.get(1).getPersonType());
        assertEquals(CINPersonType.CHILD, models.get(2).getPersonType());
        assertEquals(3, models.get(0).getSeatsCount());
        assertEquals(0, models.get(2).getSeatsCount());
    }

    @Test
    public void fewerSeatsAreTakenFromTheCheapestTariffFirst() {
        CINSeatsRateHelper helper = helperForSeats(3);
        // A decrease on model 0 followed by an increase on model 2 moves one seat from adult to
        // child, so the counts are 2, 0, 1 before the total changes.
        helper.computeRates(R.id.layout_seats_rate_decrease_button, 0);
        helper.computeRates(R.id.layout_seats_rate_increase_button, 2);
        // Shrinking to two seats takes the child seat first, so the asserts expect adult 2 and
        // child 0.
        helper.computeRatesForCurrentSeatsCount(2);
        ArrayList<CINSeatsRateModel> models = helper.getSeatsRateModels();
        assertEquals(2, models.get(0).getSeatsCount());
        assertEquals(0, models.get(2).getSeatsCount());
        // The same models list is asserted again after growing to four seats, so the test relies
        // on the helper updating these model objects in place; the two added seats go to the adult
        // model.
        helper.computeRatesForCurrentSeatsCount(4);
        assertEquals(4, models.get(0).getSeatsCount());
    }

    @Test
    public void aTariffWithoutANameCountsAsAdult() {
        Gson gson = new Gson();
        // Tariff p1 has no name; the asserts expect it still to become the adult model and hold
        // the single seat, with the named child tariff second.
        Map<String, CINCategoryDetails> categories = gson.fromJson("{\"c1\":{\"id\":\"c1\",\"priceMap\":{"
                + "\"p1\":{\"id\":\"p1\",\"price\":9.5},\"p3\":{\"id\":\"p3\",\"name\":\"Kind\",\"price\":6.0}}}}",
                new TypeToken<Map<String, CINCategoryDetails>>(){}.getType());
        ImageView seat = new ImageView(RuntimeEnvironment.getApplication());
        seat.setTag(R.id.object, gson.fromJson("{\"categoryId\":\"c1\"}", CINSeatDetails.class));
        // This helper gets no rate listener, and only its initial models are read.
        ArrayList<CINSeatsRateModel> models = new CINSeatsRateHelper(new ArrayList<>(Collections.singletonList(seat)), categories).getSeatsRateModels();
        assertEquals(CINPersonType.ADULT, models.get(0).getPersonType());
        assertEquals(1, models.get(0).getSeatsCount());
        assertEquals(CINPersonType.CHILD, models.get(1).getPersonType());
    }
}
