/*
 * Builds a new mutable ArrayList that holds just the given element, which may be null.
 */
package de.talraro.talraro.util;

import java.util.ArrayList;
import java.util.List;

public class CINCollectionUtil {

    public static <T> List<T> createListWithElement(T element) {
        List<T> list = new ArrayList<>();
        list.add(element);
        return list;
    }
}
