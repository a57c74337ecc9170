package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

/**
 * CloudAccount's merged Cloud Code function callback. Kind 4: the answer of createAnonymousAccount
 * is handled as a login result.
 */
public final class CloudAccountCallback implements IParseFunctionCallback {

    public final CloudAccountLogInCallback callback;

    public final int type;

    public CloudAccountCallback(CloudAccountLogInCallback callback, int type) {
        this.callback = callback;
        this.type = type;
    }

    @Override
    public final void done(JSONObject object, ParseException e) {
        switch (this.type) {
            case 4:
                CloudAccount.handleLogInResult(object, e, callback, null, false);
                return;
        }
    }
}
