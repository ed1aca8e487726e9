/*
 * Holds one price entry with its id, name and amount, read-only through getters.
 */
package de.talraro.talraro.model;

public class CINPrice {

    // API attributes
    private String id;
    private String name;
    private float price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

}
