/*
 * Helpers for the seat plan. They draw a translucent triangle bitmap, give each selected seat a
 * price id while summing the price from the rate helper's counts, and build the seat-count label.
 * They also map each seat to the ids of its neighbours in the same row. Selected seats are
 * ImageViews whose R.id.object tag holds a CINSeatDetails, and the first seat decides the
 * category.
 */
package de.talraro.talraro.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

import de.talraro.talraro.CINApplication;
import de.talraro.talraro.R;
import de.talraro.talraro.model.CINCategoryDetails;
import de.talraro.talraro.model.CINSeatDetails;
import de.talraro.talraro.model.CINSeatsRateModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SeatBookingUtil {

    /**
     * Keys of the inner maps returned by computeNeighbourSeatsMap.
     */
    public static final String LEFT_NEIGHBOUR = "LEFT_NEIGHBOUR";
    public static final String RIGHT_NEIGHBOUR = "RIGHT_NEIGHBOUR";

    /**
     * The apex sits at the bottom centre and both base corners lie one action-bar height above the
     * top edge, so the drawn shape is clipped by the bitmap. For 600 by 400 with a 56px bar, the
     * apex is (300,400) and the base runs from (0,-56) to (600,-56). Returns null on
     * OutOfMemoryError, so callers must check.
     */
    public static Bitmap getTriangleBmp(int totalSeatsWidth, int totalSeatsHeight) {
        Bitmap bmp;
        try {
            Path path = new Path();
            path.moveTo(totalSeatsWidth / 2, totalSeatsHeight);
            path.lineTo(0, 0 - CINApplication.getContext().getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material));
            path.lineTo(totalSeatsWidth, 0 - CINApplication.getContext().getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material));
            path.close();

            // ARGB_8888 uses four bytes per pixel, so 600 by 400 needs 960,000 bytes.
            bmp = Bitmap.createBitmap(totalSeatsWidth, totalSeatsHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(CINApplication.getContext().getResources().getColor(R.color.talraro_background_gradient_yellow_transparent_start));
            c.drawPath(path, p);
        } catch (OutOfMemoryError oom) {
            bmp = null;
        }

        return bmp;
    }

    /**
     * Besides returning the total, this writes R.id.priceId tags onto the seats, so getPriceId has
     * values only after it has run.
     */
    public static float computePrice(ArrayList<ImageView> seatsArray, Map<String, CINCategoryDetails> categoriesMaps, CINSeatsRateHelper seatsRateHelper) {
        return getTotalPrice(seatsArray, categoriesMaps, seatsRateHelper);
    }

    public static String getPriceId(ImageView seat) {
        // Returns null until computePrice has tagged this seat.
        return seat.getTag(R.id.priceId) != null ? (String) seat.getTag(R.id.priceId) : null;
    }

    private static float getTotalPrice(ArrayList<ImageView> seatsArray, Map<String, CINCategoryDetails> categoriesMaps, CINSeatsRateHelper seatsRateHelper) {
        float totalPrice = 0;

        return computeTotalPriceAndSpreadSeatsForMultipleRates(seatsArray, categoriesMaps, seatsRateHelper, totalPrice);
    }

    /**
     * Seats are tagged in rate-list order, so the first seats get the most expensive rates. With
     * counts 2 at 12.5 and 1 at 8.0 and three seats, seats 0 and 1 get the first price id, seat 2
     * the second, and the total is 33.0. Counts beyond the number of seats still add to the price.
     * Returns 0 for an empty list or an unknown category.
     */
    private static float computeTotalPriceAndSpreadSeatsForMultipleRates(ArrayList<ImageView> seatsArray, Map<String, CINCategoryDetails> categoriesMaps, CINSeatsRateHelper seatsRateHelper, float totalPrice) {
        String categoryId = null;

        if (seatsArray.size() > 0) {
            categoryId = ((CINSeatDetails) seatsArray.get(0).getTag(R.id.object)).getCategoryId();

            int currentSeatItem = 0;

            CINCategoryDetails categoryDetails = categoriesMaps.get(categoryId);
            if (categoryDetails != null) {
                for (CINSeatsRateModel rateModel : seatsRateHelper.getSeatsRateModels()) {
                    int seatsCount = rateModel.getSeatsCount();
                    float priceValue = rateModel.getPriceValue();

                    String priceId = rateModel.getPriceId();

                    // Runs seatsCount times and advances currentSeatItem even past the list end,
                    // so later rates never tag seats out of range.
                    for (int i = 1; i <= seatsCount; i++) {
                        if (seatsArray.size() > currentSeatItem) {
                            seatsArray.get(currentSeatItem).setTag(R.id.priceId, priceId);
                        }

                        currentSeatItem++;
                    }

                    totalPrice += seatsCount * priceValue;
                }
            }
        }
        return totalPrice;
    }

    /**
     * An empty selection gives the "no seats" text. Otherwise the singular or plural template is
     * filled with the count and the first seat's category name. The result is null if that
     * category is missing from the entries.
     */
    public static String computeSeatsCount(ArrayList<ImageView> seatsArray, Set<Map.Entry<String, CINCategoryDetails>> categoriesMaps) {
        String totalSeatsIndicatorValue = null;

        if (seatsArray.size() == 0) {
            totalSeatsIndicatorValue = CINApplication.getContext().getString(R.string.layout_seat_plan_no_seats_selected);
        } else {
            String categoryId = null;
            for (ImageView seat : seatsArray) {
                categoryId = ((CINSeatDetails) seat.getTag(R.id.object)).getCategoryId();
                break;
            }

            for (Map.Entry<String, CINCategoryDetails> category : categoriesMaps) {
                if (category.getKey().equals(categoryId)) {
                    CINCategoryDetails categoryDetails = category.getValue();
                    if (seatsArray.size() > 1) {
                        totalSeatsIndicatorValue = CINApplication.getContext().getString(R.string.layout_seat_plan_multiple_seat_template, seatsArray.size(), categoryDetails.getName());
                    } else {
                        totalSeatsIndicatorValue = CINApplication.getContext().getString(R.string.layout_seat_plan_one_seat_template, seatsArray.size(), categoryDetails.getName());
                    }
                    break;
                }
            }
        }
        return totalSeatsIndicatorValue;
    }

    /**
     * Compares every seat with every seat; seats with a null row get no entry. In row "A", seat 4
     * maps LEFT_NEIGHBOUR to the id of seat 5, and seat 5 maps RIGHT_NEIGHBOUR to the id of seat
     * 4. A seat never matches itself because the difference would be 0.
     */
    public static HashMap<String, HashMap<String, String>> computeNeighbourSeatsMap(ArrayList<CINSeatDetails> seatsDetailsArray) {
        HashMap<String, HashMap<String, String>> seatsNeighboursMap = new HashMap<>();

        for (CINSeatDetails seatDetails : seatsDetailsArray) {
            HashMap<String, String> neighbours = new HashMap<>();
            String currentRow = seatDetails.getRow();
            if (currentRow != null) {
                int currentSeatOfRow = Integer.valueOf(seatDetails.getIntegerSeatOfRow());
                for (CINSeatDetails checkSeatsDetails : seatsDetailsArray) {
                    String checkingRow = checkSeatsDetails.getRow();
                    int checkingSeatOfRow = Integer.valueOf(checkSeatsDetails.getIntegerSeatOfRow());

                    // Rows are compared ignoring case; if two seats share a number, the later one
                    // overwrites the earlier.
                    if (currentRow.equalsIgnoreCase(checkingRow) && currentSeatOfRow == checkingSeatOfRow - 1) {
                        neighbours.put(LEFT_NEIGHBOUR, checkSeatsDetails.getId());
                    } else if (currentRow.equalsIgnoreCase(checkingRow) && currentSeatOfRow == checkingSeatOfRow + 1) {
                        neighbours.put(RIGHT_NEIGHBOUR, checkSeatsDetails.getId());
                    }

                    // Stops scanning early only once both neighbours are found.
                    if (neighbours.size() == 2)
                        break;
                }

                seatsNeighboursMap.put(seatDetails.getId(), neighbours);
            }
        }

        return seatsNeighboursMap;
    }
}
