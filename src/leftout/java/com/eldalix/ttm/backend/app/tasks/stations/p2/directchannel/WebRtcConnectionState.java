package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

/**
 * Passed to listeners through onConnectionStateChanged as the new state.
 */
public enum WebRtcConnectionState {
    
    NEW,
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    FAILED,
    CLOSED
}
