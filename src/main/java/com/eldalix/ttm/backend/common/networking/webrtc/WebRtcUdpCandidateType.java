package com.eldalix.ttm.backend.common.networking.webrtc;

/**
 * The kinds of UDP ICE candidate a WebRTC connection can use, by their SDP "typ" names.
 */
public enum WebRtcUdpCandidateType {
    HOST("host"),
    SERVER_REFLEXIVE("srflx"),
    RELAY("relay");

    public final String sdpType;

    WebRtcUdpCandidateType(String sdpType) {
        this.sdpType = sdpType;
    }
}
