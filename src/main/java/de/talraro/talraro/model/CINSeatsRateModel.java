/*
 * Describes one rate line of a seat booking: a person type and title, an icon resource id, how
 * many seats use the rate, its price and its price id.
 */
package de.talraro.talraro.model;

import de.talraro.talraro.enumerations.CINPersonType;

public class CINSeatsRateModel {
    private String personTitle;
    private CINPersonType personType;
    private int personIconResource;
    private int seatsCount;
    private float priceValue;
    private String priceId;

    /**
     * Argument order is type before title; everything except the seat count is fixed after
     * construction.
     */
    public CINSeatsRateModel(CINPersonType personType, String personTitle, int iconResource, int seatsCount, float priceValue, String priceId){
        this.personTitle = personTitle;
        this.personType = personType;
        this.personIconResource = iconResource;
        this.seatsCount = seatsCount;
        this.priceValue = priceValue;
        this.priceId = priceId;
    }

    public String getPersonTitle() {
        return personTitle;
    }

    public CINPersonType getPersonType() {
        return personType;
    }

    public int getPersonIconResource() {
        return personIconResource;
    }

    public int getSeatsCount() {
        return seatsCount;
    }

    public float getPriceValue() {
        return priceValue;
    }

    public String getPriceId() {
        return priceId;
    }

    /**
     * The sole setter, so callers adjust the count in place while price and identity stay as
     * constructed.
     */
    public void setSeatsCount(int seatsCount) {
        this.seatsCount = seatsCount;
    }
}
