/*
 * Adapts a Parse cloud-function reply for an edit-lullaby request into
 * LullabiesCloudCode.handleEditLullabyResponse, passing along the response, any exception and the
 * stored callback.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

public final class EditLullabyResultCallback implements IParseFunctionCallback {
    /**
     * Tag given by the caller; LullabyUploadCallback passes 1 for an add and 2 for an update.
     */
    public final int type;
    public final LullabiesCloudCode.EditLullabyCallback callback;

    public EditLullabyResultCallback(LullabiesCloudCode.EditLullabyCallback callback, int type) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void done(JSONObject response, ParseException exception) {
        // Every tag value, including the default, takes the same path, so the tag does not change
        // the outcome.
        switch (type) {
            case 0:
                LullabiesCloudCode.handleEditLullabyResponse(exception, callback, response);
                return;
            case 1:
                LullabiesCloudCode.handleEditLullabyResponse(exception, callback, response);
                return;
            default:
                LullabiesCloudCode.handleEditLullabyResponse(exception, callback, response);
                return;
        }
    }
}
