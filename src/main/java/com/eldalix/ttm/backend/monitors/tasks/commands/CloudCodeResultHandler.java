package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

/**
 * A merged commands cloud function callback. Type 0 reads updateCommand's answer and type 1
 * createCommand's: the cloud code (target) hands the saved command, or the error, to the edit
 * callback (arg).
 */
public final class CloudCodeResultHandler implements IParseFunctionCallback {

    public final Object target;

    public final int type;

    public final Object arg;

    public CloudCodeResultHandler(Object target, int type, Object arg) {
        this.target = target;
        this.type = type;
        this.arg = arg;
    }

    @Override
    public final void done(JSONObject response, ParseException e) {
        switch (this.type) {
            case 0:
            case 1:
                ((CommandsCloudCode) this.target).handleEditResult(response, e, (CommandsCloudCode.EditCommandCallback) this.arg);
                return;
        }
    }
}
