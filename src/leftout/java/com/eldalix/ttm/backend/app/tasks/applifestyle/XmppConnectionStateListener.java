package com.eldalix.ttm.backend.app.tasks.applifestyle;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

/**
 * Gets every real state change from XmppConnection.setState. On internal errors and timeouts,
 * onError arrives before the matching change to DISCONNECTED.
 */
public interface XmppConnectionStateListener {
    @ObjectiveCName("onStateChanged:newState:")
    void onStateChanged(@Nonnull XmppConnection.XmppConnectionState oldState, @Nonnull XmppConnection.XmppConnectionState newState);
    @ObjectiveCName("onError:")
    void onError(XmppConnection.XmppConnectionError error);
}
