package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

/**
 * The answer of the "logIn" cloud function, read as a log-in. A device whose account was logged
 * out takes every item of the account it logs into. Written from its callers.
 */
public final class LogInFunctionCallback implements IParseFunctionCallback {

    public final boolean loggedOut;
    public final CloudAccountLogInCallback callback;

    public LogInFunctionCallback(boolean loggedOut, CloudAccountLogInCallback callback) {
        this.loggedOut = loggedOut;
        this.callback = callback;
    }

    @Override
    public void done(JSONObject result, ParseException e) {
        CloudAccount.handleLogInResult(result, e, callback, null, loggedOut);
    }
}
