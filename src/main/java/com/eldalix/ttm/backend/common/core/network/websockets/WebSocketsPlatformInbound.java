package com.eldalix.ttm.backend.common.core.network.websockets;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

/**
 * Implemented per platform and created reflectively by WebSocketsClient, so it needs a no-argument
 * constructor.
 */
public interface WebSocketsPlatformInbound {
    void connect(@Nonnull String url, @Nonnull WebSocketsPlatformOutbound outbound);

    /**
     * The two write overloads get distinct Objective-C names because Objective-C has no method
     * overloading.
     */
    @ObjectiveCName("write:")
    void write(@Nonnull String text);

    @ObjectiveCName("writeBytes:")
    void write(@Nonnull byte[] data);

    void open();

    void close();

    void release();
}
