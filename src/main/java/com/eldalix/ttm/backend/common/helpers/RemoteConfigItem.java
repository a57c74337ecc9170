package com.eldalix.ttm.backend.common.helpers;

/**
 * One remote configuration value under its key.
 */
public class RemoteConfigItem {
    public final String key;
    public final String value;

    public RemoteConfigItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
