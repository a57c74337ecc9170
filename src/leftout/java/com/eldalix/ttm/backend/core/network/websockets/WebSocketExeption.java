package com.eldalix.ttm.backend.core.network.websockets;

import com.google.j2objc.annotations.ObjectiveCName;

/**
 * Checked exception handed to Listener.onConnectionError from the platform layer.
 */
public class WebSocketExeption extends Exception {

    @ObjectiveCName("WebSocketExeptionWithMessage:")
    public WebSocketExeption(String message) {
        super(message);
    }
}
