/*
 * Carries a category name with a map from tariff key to an integer, read only through getters.
 */
package de.talraro.talraro.model;

import java.util.Map;

public class CINTarifSummary {
    private String categoryName;
    private Map<String, Integer> tarifMap;

    public String getCategoryName() {
        return categoryName;
    }

    public Map<String, Integer> getTarifMap() {
        return tarifMap;
    }
}
