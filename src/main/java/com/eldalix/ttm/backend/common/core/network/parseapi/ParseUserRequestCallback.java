package com.eldalix.ttm.backend.common.core.network.parseapi;

import com.eldalix.ttm.backend.common.core.callbacks.ParseErrorCallback;
import com.eldalix.ttm.backend.common.core.network.http.CallbackWithHttpResponse;
import com.eldalix.ttm.backend.common.core.network.http.HttpResponse;

import javax.annotation.Nonnull;

/**
 * ParseCurrentUser's merged HTTP response callback. Kind 1: the answer to GET /users/me is turned
 * into a Parse error (or none) and handed to the session check.
 */
public final class ParseUserRequestCallback implements CallbackWithHttpResponse {

    public final ParseCurrentUser user;

    public final int type;

    public final ParseErrorCallback callback;

    public ParseUserRequestCallback(ParseCurrentUser user, int type, ParseErrorCallback callback) {
        this.user = user;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void onResponse(@Nonnull HttpResponse response) {
        switch (this.type) {
            case 1:
                callback.onParseError(user.checkResponseException(response));
                return;
        }
    }
}
