/*
 * Returns the mapped value, or the default when the key is missing or maps to null.
 */
package com.eldalix.ttm.backend.common.core.utils;

import java.util.Map;

@SuppressWarnings("Java8MapApi")
public class MapCompat {

    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        V r = map.get(key);
        // Unlike Map.getOrDefault, a key that is present but mapped to null also yields the
        // default.
        if (r != null) return r;

        return defaultValue;
    }
}
