/*
 * Holds price totals for a ticket selection as floats, price details grouped per key, and the seat
 * ids split into valid and invalid lists; it exposes only getters.
 */
package de.talraro.talraro.model;

import java.util.List;
import java.util.Map;

public class CINTicketInfoDataContainer {
    private float fullAmount;
    private float presaleAmount;
    private float fullAmountWithoutExtra;
    private float talraroServiceAmount;

    private Map<String, List<CINPriceInfoMap>> priceInfoMap;
    /**
     * A seat id is reported valid by appearing in one list and invalid by appearing in the other;
     * the class itself does not check that the lists are disjoint.
     */
    private List<String> validSeatIds;
    private List<String> inValidSeatIds;

    public float getFullAmount() {
        return fullAmount;
    }

    public float getPresaleAmount() {
        return presaleAmount;
    }

    public float getFullAmountWithoutExtra() {
        return fullAmountWithoutExtra;
    }

    public float getTalraroServiceAmount() {
        return talraroServiceAmount;
    }

    public Map<String, List<CINPriceInfoMap>> getPriceInfoMap() {
        return priceInfoMap;
    }

    public List<String> getValidSeatIds() {
        return validSeatIds;
    }

    public List<String> getInValidSeatIds() {
        return inValidSeatIds;
    }
}
