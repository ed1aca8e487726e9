/*
 * Holds one seat of a seat plan as plain values: category, ids, allocation strings, row and
 * seat-of-row text, display type and two positions, plus two selection flags that are the only
 * fields with setters here.
 */
package de.talraro.talraro.model;

public class CINSeatDetails {
    private String categoryCode;
    private String categoryId;
    private String id;
    private String allocation;
    private String cinestarAllocation;
    private String row;
    private String seatOfRow;
    private String colorType;
    private String type;
    private CINSeatPosition position;
    private CINSeatPosition originPosition;

    /**
     * Both flags start false and change only through their setters; the other fields are only read
     * through getters.
     */
    private boolean isDisabledToSelect = false;
    private boolean isBookedByUser = false;

    private String providerType;

    public String getProviderType() {
        return providerType;
    }

    /**
     * Converts the seat-of-row text to a number; any parse failure, including null or non-digit
     * text, yields 0 instead of an exception, so "12" gives 12 and "12a" gives 0.
     */
    public Integer getIntegerSeatOfRow() {
        Integer seatNumber;
        try{
            seatNumber =  Integer.parseInt(seatOfRow);
        }catch (Exception e){
            seatNumber = 0;
        }

        return seatNumber;
    }

    public String getRow() {
        return row;
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getAllocation() {
        return allocation;
    }

    public String getType() {
        return type;
    }

    public boolean isDisabledToSelect() {
        return isDisabledToSelect;
    }

    public void setIsDisabledToSelect(boolean isDisabledToSelect) {
        this.isDisabledToSelect = isDisabledToSelect;
    }

    public boolean isBookedByUser() {
        return isBookedByUser;
    }

    public void setIsBookedByUser(boolean isBookedByUser) {
        this.isBookedByUser = isBookedByUser;
    }

    public String getColorType() {
        return colorType;
    }

    public CINSeatPosition getPosition() {
        return position;
    }

    public String getCinestarAllocation() {
        return cinestarAllocation;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public CINSeatPosition getOriginPosition() {
        return originPosition;
    }
}
