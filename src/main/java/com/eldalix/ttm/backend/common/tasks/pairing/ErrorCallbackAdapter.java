/*
 * Turns a Parse cloud-function reply into an ErrorCallback call. It forwards only the exception
 * and drops the JSON result.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

public final class ErrorCallbackAdapter implements IParseFunctionCallback {

    public final int kind;
    public final ErrorCallback callback;

    public ErrorCallbackAdapter(ErrorCallback errorCallback, int kind) {
        this.kind = kind;
        this.callback = errorCallback;
    }


    @Override
    public void done(JSONObject jSONObject, ParseException e) {
        // Kind 0 accepts a null callback and then does nothing. Any other kind calls the callback
        // directly and throws NullPointerException if it is null. In both cases a null exception
        // is passed on unchanged, and DevicesChangeObserver reads that as success.
        switch (kind) {
            case 0:
                ErrorCallback errorCallback = this.callback;
                if (errorCallback != null) {
                    errorCallback.onError(e);
                }
                return;
            default:
                this.callback.onError(e);
                return;
        }
    }
}
