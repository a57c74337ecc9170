package com.eldalix.ttm.backend.common.core.network.websockets;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

/**
 * Callbacks from the platform into WebSocketsClient. text and data are never null.
 */
public interface WebSocketsPlatformOutbound {
    void onConnected();
    void onConnectionError(WebSocketException error);

    @ObjectiveCName("messageFromServer:")
    public void onText(@Nonnull String text);

    @ObjectiveCName("messageFromServerData:")
    public void onBytes(@Nonnull byte[] data);
}
