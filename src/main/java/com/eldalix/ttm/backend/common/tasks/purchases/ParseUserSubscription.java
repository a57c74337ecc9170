/*
 * Wraps a ParseUserSubscription cloud object, copying its platform, type and expiration date out
 * of the parsed data into fields.
 */
package com.eldalix.ttm.backend.common.tasks.purchases;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseObject;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseDate;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParsePointer;

import org.json.JSONObject;

public class ParseUserSubscription extends ParseObject {

    public String platform;
    public String type;
    public ParseDate expirationDate;

    /**
     * Each value is cast to its field's type, so a stored value of another type throws
     * ClassCastException here.
     */
    public ParseUserSubscription(JSONObject json) {
        super("ParseUserSubscription", json);

        platform = (String) data.get("platform");
        type = (String) data.get("type");
        expirationDate = (ParseDate) data.get("expirationDate");

        ParsePointer user = (ParsePointer) data.get("user");
    }
}
