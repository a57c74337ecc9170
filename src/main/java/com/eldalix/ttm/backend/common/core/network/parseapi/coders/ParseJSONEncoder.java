package com.eldalix.ttm.backend.common.core.network.parseapi.coders;

import com.eldalix.ttm.backend.common.core.network.IJSONable;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Parse object's data into the JSON the REST API takes: typed values (dates, files,
 * pointers, ACLs) as their JSON form, maps and collections nested, everything else as it is.
 */
public class ParseJSONEncoder {

    public JSONObject encode(Map<String, Object> data) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            try {
                json.put(entry.getKey(), encodeValue(entry.getValue()));
            } catch (JSONException e) {
                throw new IllegalArgumentException("Cannot encode " + entry.getKey(), e);
            }
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private Object encodeValue(Object value) {
        if (value instanceof IJSONable) {
            return ((IJSONable) value).toJSON();
        } else if (value instanceof Map) {
            return encode((Map<String, Object>) value);
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(encodeValue(item));
            }
            return array;
        } else if (value == null) {
            return JSONObject.NULL;
        }
        return value;
    }
}
