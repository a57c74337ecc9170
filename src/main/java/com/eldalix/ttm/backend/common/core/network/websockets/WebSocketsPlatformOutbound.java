package com.eldalix.ttm.backend.common.core.network.websockets;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Callbacks from the platform into WebSocketsClient. text and data are never null.
 */
public interface WebSocketsPlatformOutbound {
    void onOpened();

    /**
     * The socket closed: error is null for a normal close.
     */
    void onClosed(@Nullable WebSocketException error);

    public void onTextMessage(@Nonnull String text);

    public void onBinaryMessage(@Nonnull byte[] data);
}
