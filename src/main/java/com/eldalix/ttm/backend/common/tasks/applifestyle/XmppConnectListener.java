package com.eldalix.ttm.backend.common.tasks.applifestyle;

/**
 * AppSession's XMPP connect listener: each time the connection is up, the session's listeners
 * hear that the session started.
 */
public final class XmppConnectListener implements XmppConnectionSuccessListener {

    @Override
    public final void onConnectionSuccess() {
        AppSession.getInstance().appSessionListeners.notifyListeners(AppSession.AppSessionListener::onSessionStarted);
    }
}
