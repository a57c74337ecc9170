package com.eldalix.ttm.backend.common.core.network.websockets;

import com.google.j2objc.annotations.ObjectiveCName;

/**
 * Checked exception handed to Listener.onConnectionError from the platform layer.
 */
public class WebSocketException extends Exception {

    @ObjectiveCName("WebSocketExceptionWithMessage:")
    public WebSocketException(String message) {
        super(message);
    }
}
