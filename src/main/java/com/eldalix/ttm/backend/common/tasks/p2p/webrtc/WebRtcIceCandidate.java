package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import javax.annotation.Nonnull;

/**
 * One ICE candidate as the platform gathers it and as it travels in candidate messages.
 */
public class WebRtcIceCandidate {

    @Nonnull
    public final String sdpMid;

    public final int sdpMLineIndex;

    @Nonnull
    public final String sdp;

    public WebRtcIceCandidate(@Nonnull String sdpMid, int sdpMLineIndex, @Nonnull String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
