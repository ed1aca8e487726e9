/*
 * Mutable pair of strings for a row and a seat of that row, with plain getters and setters and no
 * validation.
 */
package de.talraro.talraro.model;

public class CINSeat {

    // API attributes
    private String row;
    private String seatOfRow;

    public String getRow() {
        return row;
    }

    public String getSeatOfRow() {
        return seatOfRow;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public void setSeatOfRow(String seatOfRow) {
        this.seatOfRow = seatOfRow;
    }

}
