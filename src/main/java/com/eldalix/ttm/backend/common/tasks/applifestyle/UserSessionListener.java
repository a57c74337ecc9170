package com.eldalix.ttm.backend.common.tasks.applifestyle;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.SessionInvalidationListener;

/**
 * AppSession's listener for the Parse session: a session the server ended (logged out) ends this
 * app session too.
 */
final class UserSessionListener implements SessionInvalidationListener {

    public final AppSession session;

    public UserSessionListener(AppSession session) {
        this.session = session;
    }

    @Override
    public final void onSessionInvalidated(ParseCurrentUser parseCurrentUser) {
        session.invalidateSession(true);
    }
}
