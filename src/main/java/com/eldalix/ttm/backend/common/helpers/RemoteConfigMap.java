package com.eldalix.ttm.backend.common.helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Class holding map of remote config values.
 */
public class RemoteConfigMap {

    /**
     * Configuration map.
     */
    public final List<RemoteConfigItem> items;

    /**
     * RemoteConfigMap.
     *
     * @param map Remote config map.
     */
    public RemoteConfigMap(@Nonnull Map<String, String> map) {
        // Entries are copied into a list, so later changes to the source map do not reach this
        // object. Item order follows the map's key iteration order.
        ArrayList<RemoteConfigItem> list = new ArrayList<>();

        for (String key : map.keySet()) {
            list.add(new RemoteConfigItem(key, map.get(key)));
        }

        this.items = list;
    }

    /**
     * Gets the boolean from config.
     *
     * @param key Remote config item key.
     * @return Boolean value getting from cloud for this key.
     */
    public boolean getBoolean(@Nonnull String key) {
        // Linear scan per lookup. Only the exact, case-sensitive string "true" gives true, so
        // "TRUE", "1" or a missing key all give false.
        for (RemoteConfigItem item : items) {
            String itemKey = item.key;
            String value = item.value;
            if (itemKey.equals(key)) {
                return value.equals("true");
            }
        }
        return false;
    }

    /**
     * Like {@link #getBoolean(String)}, but gives def when the key is absent.
     */
    public boolean getBoolean(@Nonnull String key, boolean def) {
        for (RemoteConfigItem item : items) {
            if (item.key.equals(key)) {
                return item.value.equals("true");
            }
        }
        return def;
    }

    /**
     * Gets the integer from config.
     *
     * @param key Remote config item key.
     * @param def Default value.
     * @return Integer value.
     */
    public int getInt(@Nonnull String key, int def) {
        // def is returned only when the key is absent. A present non-numeric value such as "abc"
        // throws NumberFormatException; "12" gives 12.
        for (RemoteConfigItem item : items) {
            if (item.key.equals(key)) {
                return Integer.parseInt(item.value);
            }
        }
        return def;
    }

    @Override
    public String toString() {
        return "RemoteConfigMap{" +
                "configItems=" + items +
                '}';
    }
}
