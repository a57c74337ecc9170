package com.eldalix.ttm.backend.common.comm.messages;

/**
 * The way an item travels: through the XMPP server, or directly over a WebRTC data channel.
 */
public enum TransportMethod {
    XMPP,
    WEBRTC
}
