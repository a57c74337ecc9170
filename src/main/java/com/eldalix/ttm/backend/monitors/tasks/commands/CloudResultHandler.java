package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

/**
 * Hands a cloud function's outcome to an error callback: null when it succeeded, else its error.
 * The kind tells the call it answers; every kind is handled alike.
 */
public class CloudResultHandler implements IParseFunctionCallback {
    public final int kind;
    public final ErrorCallback callback;

    public CloudResultHandler(int kind, ErrorCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void done(JSONObject object, ParseException e) {
        callback.onError(e);
    }
}
