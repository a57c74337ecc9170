package com.eldalix.ttm.backend.common.tasks.devices;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseObject;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * A device of the family as the cloud returns it.
 */
public class ParseDevice extends ParseObject {

    public ParseDevice(JSONObject json) {
        super("Device", json);
    }

    /**
     * A missing object gives null.
     */
    @Nullable
    public static ParseDevice fromJson(@Nullable JSONObject json) {
        return json == null ? null : new ParseDevice(json);
    }
}
