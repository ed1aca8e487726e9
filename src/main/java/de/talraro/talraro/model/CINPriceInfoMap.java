/*
 * Read-only price entry with an id, a display name and a float amount, and no setters.
 */
package de.talraro.talraro.model;

public class CINPriceInfoMap {

    // API attributes
    private String priceId;
    private String priceName;
    private float amount;

    public String getPriceId() {
        return priceId;
    }

    public String getPriceName() {
        return priceName;
    }

    public float getAmount() {
        return amount;
    }

}
