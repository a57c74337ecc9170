package com.eldalix.ttm.backend.common.tasks.applifestyle;

import com.eldalix.ttm.backend.common.tasks.xmpp.Presence;

/**
 * XmppClient's merged dispatcher task. Kind 1 sends the presence through the platform (priority
 * 99) and tells the presence-change listeners.
 */
public final class CameraMotionHelper implements Runnable {

    public final int type;

    public final XmppClient client;

    public final Presence presence;

    public CameraMotionHelper(XmppClient client, int type, Presence presence) {
        this.type = type;
        this.client = client;
        this.presence = presence;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 1:
                if (XmppClient.logLevel.isVerbose()) {
                    XmppClient.logger.fine("Setting presence: " + presence);
                }
                // The platform sends the presence with this status, payload and priority 99
                client.platformInbound.sendRequest(presence.status.toString(), presence.payload == null ? null : presence.payload.toString(), 99);
                client.presenceChangeListeners.dispatch(listener -> listener.onPresenceChanged(presence));
                return;
        }
    }
}
