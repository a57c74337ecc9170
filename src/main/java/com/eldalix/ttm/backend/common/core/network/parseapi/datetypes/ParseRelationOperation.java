/*
 * Declares a relation operation as an IJSONable value. toJSON returns null after two encodeObjects
 * calls, and encodeObjects returns a new empty JSONArray whatever set it receives.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi.datetypes;

import com.eldalix.ttm.backend.common.core.network.IJSONable;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseObject;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseRelationOperation implements IJSONable {


    @Override
    public JSONObject toJSON() {
        // not implemented: always returns null
        encodeObjects(null);
        encodeObjects(null);
        return null;
    }

    public final JSONArray encodeObjects(Set<ParseObject> parseObjects) {
        // not implemented: always returns an empty array
        return new JSONArray();
    }
}
