package de.talraro.talraro.model;

/**
 * Seat position as fractions (0..1) of the seat container.
 */
public class CINSeatPosition {

    // API attributes
    private float x;
    private float y;
    private float width;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

}
