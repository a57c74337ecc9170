package com.eldalix.ttm.backend.common.core.network.parseapi.datetypes;

import com.eldalix.ttm.backend.common.core.network.IJSONable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reference to an object of a Parse class, sent as {"__type":"Pointer","className":..,"objectId":..}.
 */
public class ParsePointer implements IJSONable {

    public final String className;
    public final String objectId;

    public ParsePointer(String className, String objectId) {
        this.className = className;
        this.objectId = objectId;
    }

    public ParsePointer(JSONObject json) {
        this(json.optString("className"), json.optString("objectId"));
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("__type", "Pointer");
            json.put("className", className);
            json.put("objectId", objectId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
