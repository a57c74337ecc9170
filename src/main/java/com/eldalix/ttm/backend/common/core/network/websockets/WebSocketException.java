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

    /** The HTTP status of the failed handshake, 0 without a response. */
    public int code;

    public WebSocketException(int code, String message) {
        super(message);
        this.code = code;
    }
}
