/*
 * Six connection states, from NEW through CONNECTED to FAILED or CLOSED.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

public enum WebRtcConnectionState {
    
    NEW,
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    FAILED,
    CLOSED
}
