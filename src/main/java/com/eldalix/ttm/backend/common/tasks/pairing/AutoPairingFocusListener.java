/*
 * Starts or stops auto-pairing broadcasting as the app moves between the foreground and the
 * background.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.xmpp.PresenceStatus;

public final class AutoPairingFocusListener implements AppFocus.FocusStateListener {


    public final AutoPairingBroadcaster broadcaster;

    public AutoPairingFocusListener(AutoPairingBroadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    @Override
    public void onFocusStateChanged(AppFocus.State state) {
        // Moving to the background always stops broadcasting, whatever the connection state.
        if (state == AppFocus.State.BACKGROUND) {

            broadcaster.stopBroadcasting();
        }
        else if (state == AppFocus.State.FOREGROUND) {
            // In the foreground, broadcasting starts only if the XMPP connection is up and
            // presence is neither SENDER_CONNECTED nor RECEIVER_CONNECTED. Otherwise nothing
            // happens, and a broadcast that is already running keeps going.
            if (broadcaster.appSession.xmppClient.xmppConnection.isConnected()) {
                PresenceStatus status = broadcaster.appSession.xmppClient.presence.status;
                // Only broadcast while no other device is connected
                if (status != PresenceStatus.SENDER_CONNECTED && status != PresenceStatus.RECEIVER_CONNECTED) {
                    broadcaster.startBroadcasting();
                }
            }

        }
        else {
            // Any other focus state does nothing, apart from getClass() throwing if the
            // broadcaster is null.
            broadcaster.getClass();
        }
    }
}
