/*
 * Base for Parse objects: field values live in data, each key set through put is recorded in
 * changedKeys, and references to other objects are stored as pointers.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi;

import com.eldalix.ttm.backend.common.core.network.http.HttpClient;
import com.eldalix.ttm.backend.common.core.network.parseapi.coders.ParseJSONEncoder;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParsePointer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base class for Parse objects
 */
public abstract class ParseAbstractObject {

    public HttpClient httpClient = HttpClient.getInstance();
    public ParseJSONEncoder encoder;
    public Map<String, Object> data;
    public Set<String> changedKeys;
    public String className;

    public ParseAbstractObject() {
        changedKeys = new HashSet<>();
        data = new HashMap<>();
        encoder = ParseSingleton.getInstance().encoder;
    }

    public String getObjectId() {
        return (String) this.data.get("objectId");
    }

    public void put(String key, Object value) {
        changedKeys.add(key);

        // The pointer takes the other object's className and its current objectId, which is null
        // until that object has one.
        if (value instanceof ParseAbstractObject) {
            data.put(key, new ParsePointer(((ParseAbstractObject) value).className, ((ParseAbstractObject) value).getObjectId()));
        } else {
            data.put(key, value);
        }
    }

    /**
     * Subclasses can override this prefix; ParseInstallation returns an empty one.
     */
    public String getPath() {
        return "/classes";
    }
}
