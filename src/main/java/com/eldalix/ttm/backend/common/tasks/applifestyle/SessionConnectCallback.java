/*
 * Ends one AppSession's initial connect. On success it clears initialConnectionInProgress and
 * tells connectionStartCallbacks and then the optional single callback. On any XMPP error it
 * passes a newly created ConnectionError to AppSession.onConnectionFailed.
 */
package com.eldalix.ttm.backend.common.tasks.applifestyle;

class SessionConnectCallback implements XmppConnection.XmppConnectCallback {

    private final AppSession session;

    public SessionConnectCallback(AppSession session) {
        this.session = session;
    }

    @Override
    public void onConnected() {
        session.initialConnectionInProgress = false;

        session.connectionStartCallbacks.dispatch(domain -> domain.onConnected());

        if (session.connectionStartCallback != null) {
            session.connectionStartCallback.onConnected();
        }
    }

    @Override
    public void onError(XmppConnection.XmppConnectionError xmppConnectionError) {

        AppSession.ConnectionError error = new AppSession.ConnectionError();
        AppSession.onConnectionFailed(session, error);
    }
}
