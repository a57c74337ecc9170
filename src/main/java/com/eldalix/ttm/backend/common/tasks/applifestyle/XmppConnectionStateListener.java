package com.eldalix.ttm.backend.common.tasks.applifestyle;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

/**
 * Gets every real state change from XmppConnection.setState. On internal errors and timeouts,
 * onConnectionError arrives before the matching change to DISCONNECTED.
 */
public interface XmppConnectionStateListener {
    @ObjectiveCName("onConnectionStateChanged:newState:")
    void onConnectionStateChanged(@Nonnull XmppConnection.XmppConnectionState oldState, @Nonnull XmppConnection.XmppConnectionState newState);
    @ObjectiveCName("onConnectionError:")
    void onConnectionError(XmppConnection.XmppConnectionError error);
}
