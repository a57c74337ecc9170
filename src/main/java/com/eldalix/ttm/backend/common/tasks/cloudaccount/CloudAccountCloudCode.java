/*
 * Reads the free time from a cloud-function answer for a callback. A given error is forwarded as
 * it is. Otherwise "freeTime" inside "result" is read as a long, and a missing or malformed field
 * sends the JSONException with a null value.
 */
package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import com.eldalix.ttm.backend.common.core.callbacks.CloudCodeCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAccountCloudCode {
    public static void fetchFreeTime(final JSONObject parseResponse, final ParseException e, final CloudCodeCallback<Long> callback) {
        if (e != null) {
            callback.onResult(null, e);
        } else {
            try {
                JSONObject result = parseResponse.getJSONObject("result");
                long freeTime = result.getLong("freeTime");
                callback.onResult(Long.valueOf(freeTime), null);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                callback.onResult(null, jsonException);
            }
        }
    }
}
