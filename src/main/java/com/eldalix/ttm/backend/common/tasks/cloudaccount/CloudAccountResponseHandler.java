package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

/**
 * The answer of an account cloud function that starts a session. kind 2 is a sign-up: an email
 * already taken (Parse codes 202, 203) is emailAlreadyExists and an invalid one (125)
 * invalidEmailOrPassword; the new session is then loaded with every item synced. Any other kind
 * is read as a log-in. Written from its callers.
 */
public final class CloudAccountResponseHandler implements IParseFunctionCallback {

    public final int kind;
    public final CloudAccountLogInCallback callback;

    public CloudAccountResponseHandler(int kind, CloudAccountLogInCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void done(JSONObject result, ParseException e) {
        if (kind == 2 && e != null) {
            if (e.getCode() == 202 || e.getCode() == 203) {
                callback.onLogInResult(CloudAccountLogInError.emailAlreadyExists);
            } else if (e.getCode() == 125) {
                callback.onLogInResult(CloudAccountLogInError.invalidEmailOrPassword);
            } else {
                callback.onLogInResult(CloudAccountLogInError.logInFailed);
            }
            return;
        }
        CloudAccount.handleLogInResult(result, e, callback, null, true);
    }
}
