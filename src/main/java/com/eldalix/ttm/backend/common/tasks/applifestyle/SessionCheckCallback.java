package com.eldalix.ttm.backend.common.tasks.applifestyle;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;

/**
 * AppSession's merged initial-session-check callback. Kind 2: a stored session the server no
 * longer accepts is logged out, so the connect creates a new account; one the server accepted is
 * not checked again.
 */
final class SessionCheckCallback implements ParseCurrentUser.InitialSessionCheckCallback {

    public final int type;

    public final AppSession session;

    public SessionCheckCallback(int type, AppSession session) {
        this.type = type;
        this.session = session;
    }

    @Override
    public final void onResult(ParseCurrentUser.InitialSessionCheckResult result) {
        switch (this.type) {
            case 2:
                ParseCurrentUser currentUser = ParseCurrentUser.instance;
                if (result == ParseCurrentUser.InitialSessionCheckResult.INVALID_SESSION && currentUser.sessionToken != null) {
                    currentUser.logout();
                } else if (result == ParseCurrentUser.InitialSessionCheckResult.VALID_SESSION) {
                    ParseCurrentUser.sessionValidated = true;
                }
                return;
        }
    }
}
