/*
 * Passes the exception from a Parse cloud function reply to an ErrorCallback and ignores the JSON
 * result.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

public final class ActivityLogErrorForwarder implements IParseFunctionCallback {
    public final int kind;
    public final ErrorCallback callback;
    public ActivityLogErrorForwarder(ErrorCallback callback, int kind){
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void done(JSONObject json, ParseException exception) {
        // Every kind, including the default, makes the same call with the exception exactly as
        // received, so kind does not change the outcome.
        switch (kind){
            case 0:
                callback.onError(exception);
                break;
            case 1:
                callback.onError(exception);
                break;
            default:
                callback.onError(exception);
                break;
        }
    }
}
