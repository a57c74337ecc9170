package com.eldalix.ttm.backend.common.core.network.websockets;

import javax.annotation.Nonnull;

/**
 * Implemented per platform and created reflectively by WebSocketsClient, so it needs a no-argument
 * constructor. initialize comes first; connect opens the socket.
 */
public interface WebSocketsPlatformInbound {
    void initialize(@Nonnull String url, @Nonnull WebSocketsPlatformOutbound outbound);

    void connect();

    void disconnect();

    void cancel();

    void write(@Nonnull byte[] data);

    void destroy();
}
