/*
 * Mutable request that names a seat, a category and a price by string id. Each field is set
 * separately through its setter and is null until set.
 */
package de.talraro.talraro.model;

public class CINSeatChoiseRequest {

    // API attributes
    private String seatId;
    private String categoryId;
    private String priceId;

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public void setSeatId(String seatId) {
        this.seatId = seatId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getPriceId() {
        return priceId;
    }

    public String getSeatId() {
        return seatId;
    }

}
