/*
 * Treats a null map the same as an empty one.
 */
package com.dormetro.booklibrary.util;

import java.util.Map;

public class MapUtil {
    public static boolean isEmpty(Map m) {
        return m == null || m.isEmpty();
    }
}
