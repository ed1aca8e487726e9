/*
 * Seat-plan data: overall width and height, a view pane size, and two maps keyed by string, one
 * for seat details and one for category details. Every field has a plain getter and setter with no
 * validation. Unset floats read 0 and unset maps read null.
 */
package de.talraro.talraro.model;

import java.util.Map;

public class CINSeatDataContainer {

    // API attributes
    private float width;
    private float height;
    private float viewPaneWidth;
    private float viewPaneHeight;
    private Map<String, CINSeatDetails> seatMap;
    /**
     * Each CINCategoryDetails entry carries its own price map, keyed by string.
     */
    private Map<String, CINCategoryDetails> categoryMap;

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getViewPaneWidth() {
        return viewPaneWidth;
    }

    public float getViewPaneHeight() {
        return viewPaneHeight;
    }

    public Map<String, CINSeatDetails> getSeatMap() {
        return seatMap;
    }

    public Map<String, CINCategoryDetails> getCategoryMap() {
        return categoryMap;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setViewPaneWidth(float viewPaneWidth) {
        this.viewPaneWidth = viewPaneWidth;
    }

    public void setViewPaneHeight(float viewPaneHeight) {
        this.viewPaneHeight = viewPaneHeight;
    }

    public void setSeatMap(Map<String, CINSeatDetails> seatMap) {
        this.seatMap = seatMap;
    }

    public void setCategoryMap(Map<String, CINCategoryDetails> categoryMap) {
        this.categoryMap = categoryMap;
    }

}
