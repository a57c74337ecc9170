package com.eldalix.ttm.backend.common.tasks.applifestyle;

/**
 * AppSession's XMPP disconnect listener: the disconnect is only logged.
 */
public final class XmppDisconnectCallback implements XmppConnectionDisconnectListener {

    @Override
    public final void onDisconnect() {
        AppSession.logger.info("XMPP disconnected");
    }
}
