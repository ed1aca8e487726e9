/*
 * Divides a selection of seats among the price rates of the seats' category and keeps the per-rate
 * seat counts in step with the size of the selection. The constructor reads the category of the
 * first seat. It builds one rate model per price in that category, sorts the models from highest
 * to lowest price, and puts every seat on the first adult rate. computeRatesForCurrentSeatsCount
 * adds or removes seats when the selection changes. computeRates moves one seat at a time for the
 * plus and minus buttons and then notifies the listener, so setSeatsRateListener must be called
 * before any button is handled.
 */
package de.talraro.talraro.util;

import android.widget.ImageView;

import de.talraro.talraro.R;
import de.talraro.talraro.enumerations.CINPersonType;
import de.talraro.talraro.model.CINCategoryDetails;
import de.talraro.talraro.model.CINPrice;
import de.talraro.talraro.model.CINSeatDetails;
import de.talraro.talraro.model.CINSeatsRateModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class CINSeatsRateHelper {

    /**
     * Number of seats the rates are divided over; it starts as seatsArray.size() and is replaced
     * on every call to computeRatesForCurrentSeatsCount with a different count.
     */
    private int totalSeatsCount;
    private ArrayList<CINSeatsRateModel> seatsRateModels;
    /**
     * Only the first seat's category is read, so all seats are priced with it; it stays null when
     * seatsArray is empty.
     */
    private String seatsCategoryId;

    private SeatsRateHelperListener listener;
    private int availableSeatsCount;

    public CINSeatsRateHelper(ArrayList<ImageView> seatsArray, Map<String, CINCategoryDetails> categoriesMaps) {
        totalSeatsCount = seatsArray.size();
        seatsRateModels = new ArrayList<>();

        // The loop breaks after the first element, so this only reads seat 0's tag, which must
        // hold a CINSeatDetails.
        for (ImageView seat : seatsArray) {
            CINSeatDetails seatDetails = (CINSeatDetails) seat.getTag(R.id.object);
            seatsCategoryId = seatDetails.getCategoryId();
            break;
        }

        CINCategoryDetails categoryDetails = getCategoryDetails(categoriesMaps);
        if (categoryDetails != null) {
            for (Map.Entry<String, CINPrice> priceEntry : categoryDetails.getPriceMap().entrySet()) {
                String personTitle = priceEntry.getValue().getName();

                if (personTitle != null) {
                    personTitle = personTitle.trim();
                }

                int personIconResource = -1;
                String priceId = priceEntry.getValue().getId();

                CINPersonType personType = getPersonTypeFromName(personTitle);
                float priceValue = priceEntry.getValue().getPrice();

                if (personType == CINPersonType.ADULT) {
                    personIconResource = R.drawable.adult;
                } else if (personType == CINPersonType.STUDENT) {
                    personIconResource = R.drawable.student;
                } else if (personType == CINPersonType.CHILD) {
                    personIconResource = R.drawable.child;
                }

                // Every rate starts with zero seats; setAdultSeatsCount fills one of them after
                // sorting.
                CINSeatsRateModel rateModel = new CINSeatsRateModel(personType, personTitle, personIconResource, 0, priceValue, priceId);
                seatsRateModels.add(rateModel);
            }
        }

        // Sorting must come first, because setAdultSeatsCount gives all seats to the first adult
        // rate it finds: with adult rates at 12.5 and 9.0, the 12.5 rate gets them. If there is no
        // adult rate, every count stays 0.
        sortSeatsRateArrayByPrice();
        setAdultSeatsCount();
    }

    private void setAdultSeatsCount() {
        for (CINSeatsRateModel rateModel : seatsRateModels) {
            if (rateModel.getPersonType() == CINPersonType.ADULT) {
                rateModel.setSeatsCount(totalSeatsCount);
                break;
            }
        }
    }

    /**
     * Null maps to ADULT. "kind" is tested before the student words, so a name containing both is
     * CHILD. Names containing "student" or "schüler" in any case become STUDENT, and everything
     * else is ADULT, so only these three types are ever returned.
     */
    public static CINPersonType getPersonTypeFromName(String name) {
        return name == null ? CINPersonType.ADULT : name.toLowerCase().contains("kind") ? CINPersonType.CHILD : name.toLowerCase().contains("student") || name.toLowerCase().contains("schüler") ? CINPersonType.STUDENT : CINPersonType.ADULT;
    }

    private CINCategoryDetails getCategoryDetails(Map<String, CINCategoryDetails> categoriesMaps) {
        return categoriesMaps.get(seatsCategoryId);
    }

    public int getTotalSeatsCount() {
        return totalSeatsCount;
    }

    /**
     * Orders the rates by descending price, for example 8, 12.5, 10 becomes 12.5, 10, 8. Equal
     * prices return 0 and keep their order because Collections.sort is stable.
     */
    private void sortSeatsRateArrayByPrice() {
        Collections.sort(seatsRateModels, new Comparator<CINSeatsRateModel>() {
            public int compare(CINSeatsRateModel o1, CINSeatsRateModel o2) {
                return o1.getPriceValue() < o2.getPriceValue() ? 1 : o1.getPriceValue() > o2.getPriceValue() ? -1 : 0;
            }
        });
    }

    public ArrayList<CINSeatsRateModel> getSeatsRateModels() {
        return seatsRateModels;
    }

    public void setSeatsRateListener(SeatsRateHelperListener listener) {
        this.listener = listener;
    }

    public SeatsRateHelperListener getSeatsRateListener() {
        return listener;
    }

    public int getAvailableSeatsCount() {
        return availableSeatsCount;
    }

    public void setAvailableSeatsCount(int availableSeatsCount) {
        this.availableSeatsCount = availableSeatsCount;
    }

    /**
     * Growth is added to the first adult rate only. Shrinking takes seats from the end of the list
     * (the cheapest rates) first. Example: counts [3,1,1] with total 5 and a new count of 2 give a
     * difference of 3; the last rate drops to 0 (3 left), the middle one to 0 (2 left), and the
     * first from 3 to 2, giving [2,0,0].
     */
    public void computeRatesForCurrentSeatsCount(int currentSeatsCount) {
        int differenceValue = currentSeatsCount - totalSeatsCount;

        if (differenceValue > 0) {
            for (CINSeatsRateModel seatsRateModel : seatsRateModels) {
                if (seatsRateModel.getPersonType() == CINPersonType.ADULT) {
                    seatsRateModel.setSeatsCount(seatsRateModel.getSeatsCount() + differenceValue);
                    break;
                }
            }

            // The total is updated even when no adult rate exists to take the extra seats.
            totalSeatsCount = currentSeatsCount;
        } else if (differenceValue < 0) {
            differenceValue = Math.abs(differenceValue);

            for (int i = seatsRateModels.size() - 1; i >= 0; i--) {
                CINSeatsRateModel rateModel = seatsRateModels.get(i);

                if (rateModel.getSeatsCount() >= differenceValue) {
                    rateModel.setSeatsCount(rateModel.getSeatsCount() - differenceValue);
                    break;
                } else {
                    differenceValue -= rateModel.getSeatsCount();
                    rateModel.setSeatsCount(0);
                }
            }

            totalSeatsCount = currentSeatsCount;
        }
    }

    /**
     * adapterPosition indexes the sorted rate list. A decrease at zero returns without notifying
     * the listener. An increase always applies and lowers availableSeatsCount. Any other button id
     * changes nothing but still notifies the listener.
     */
    public void computeRates(int buttonId, int adapterPosition) {
        CINSeatsRateModel seatsRateModel = seatsRateModels.get(adapterPosition);

        switch (buttonId) {
            case R.id.layout_seats_rate_decrease_button:
                if (seatsRateModel.getSeatsCount() != 0) {
                    availableSeatsCount++;
                    seatsRateModel.setSeatsCount(seatsRateModel.getSeatsCount() - 1);
                } else
                    return;
                break;
            case R.id.layout_seats_rate_increase_button:
                availableSeatsCount--;
                seatsRateModel.setSeatsCount(seatsRateModel.getSeatsCount() + 1);
                break;
        }

        listener.updateSeatsRateAdapter();
    }

    public interface SeatsRateHelperListener {
        void updateSeatsRateAdapter();
    }
}
