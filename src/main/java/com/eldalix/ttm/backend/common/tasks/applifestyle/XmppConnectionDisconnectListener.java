/*
 * Callback that XmppConnection.setState runs on each real change to DISCONNECTED.
 */
package com.eldalix.ttm.backend.common.tasks.applifestyle;

public interface XmppConnectionDisconnectListener {
    void onDisconnect();
}
