package com.eldalix.ttm.backend.common.tasks.applifestyle;

/**
 * Called from XmppConnection.setState each time the state changes to CONNECTED.
 */
public interface XmppConnectionSuccessListener {
    void onConnectionSuccess();
}
