/*
 * Mutable holder for one seat category: a string id, a name and a map from string keys to CINPrice
 * entries, each with a plain getter and setter.
 */
package de.talraro.talraro.model;

import java.util.Map;

public class CINCategoryDetails {

    // API attributes
    private String id;
    private String name;
    /**
     * Null until set; prices are looked up by string key, and an unknown key gives null.
     */
    private Map<String, CINPrice> priceMap;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<String, CINPrice> getPriceMap() {
        return priceMap;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriceMap(Map<String, CINPrice> priceMap) {
        this.priceMap = priceMap;
    }


}
