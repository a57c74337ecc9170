package com.eldalix.ttm.backend.common.networking.connection;

/**
 * Whether the app's XMPP server can be reached from this device.
 */
public enum NetworkConnectionStatus {
    AVAILABLE,
    NOT_AVAILABLE
}
