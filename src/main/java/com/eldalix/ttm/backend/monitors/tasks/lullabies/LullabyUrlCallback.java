/*
 * Turns a Parse cloud-function reply into a download URL read from result.url and hands it to a
 * GetLullabyUrlCallback, or reports the exception.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class LullabyUrlCallback implements IParseFunctionCallback {
    /**
     * Caller-supplied tag; it does not change the outcome.
     */
    public final int type;
    public final LullabiesCloudCode.GetLullabyUrlCallback callback;

    public LullabyUrlCallback(LullabiesCloudCode.GetLullabyUrlCallback callback, int type) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void done(JSONObject response, ParseException exception) {
        LullabiesCloudCode.GetLullabyUrlCallback urlCallback = this.callback;
        // Both branches behave the same: an exception wins, otherwise the URL is read.
        // ParseLibraryLullaby passes tag 1.
        if (type != 0) {
            if (exception != null) {
                urlCallback.onError(exception);
                return;
            }
            try {
                // A missing result object or url key raises JSONException, which is reported
                // through onError instead of onSuccess.
                urlCallback.onSuccess(response.getJSONObject("result").getString("url"));
            } catch (JSONException e) {
                urlCallback.onError(e);
            }
        } else if (exception != null) {
            urlCallback.onError(exception);
        } else {
            try {
                urlCallback.onSuccess(response.getJSONObject("result").getString("url"));
            } catch (JSONException e) {
                urlCallback.onError(e);
            }
        }
    }
}
