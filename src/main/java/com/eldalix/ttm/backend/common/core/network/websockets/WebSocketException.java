package com.eldalix.ttm.backend.common.core.network.websockets;

import com.google.j2objc.annotations.ObjectiveCName;

/**
 * Checked exception handed to Listener.onError from the platform layer.
 */
public class WebSocketException extends Exception {

    @ObjectiveCName("WebSocketExceptionWithMessage:")
    public WebSocketException(String message) {
        super(message);
    }

    /**
     * code is the HTTP status of a failed upgrade, 0 when there was no response.
     */
    public WebSocketException(int code, String message) {
        super(code + ": " + message);
    }
}
