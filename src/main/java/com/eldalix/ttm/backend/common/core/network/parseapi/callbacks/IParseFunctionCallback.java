/*
 * Receives the JSON result of a Parse function call, or a ParseException, through done.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi.callbacks;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

import org.json.JSONObject;

public interface IParseFunctionCallback {
    void done(JSONObject object, ParseException e);
}
