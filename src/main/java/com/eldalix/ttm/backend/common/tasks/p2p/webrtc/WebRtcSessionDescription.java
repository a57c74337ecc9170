/*
 * Holds one session description as a type plus an SDP body, and the type is required while the
 * body may be null.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import javax.annotation.Nonnull;

public class WebRtcSessionDescription {

    @Nonnull
    public SessionType type;

    public String sdp;

    public WebRtcSessionDescription(@Nonnull SessionType type, String sdp) {
        this.type = type;
        this.sdp = sdp;
    }

    @Override
    public String toString() {
        // The SDP body is left out, so the string shows only the type, for example
        // WebRtcSessionDescription{type=OFFER}.
        return "WebRtcSessionDescription{" +
                "type=" + type +
                '}';
    }

    public enum SessionType {
        OFFER,
        ANSWER,
        PRANSWER,
        ROLLBACK
    }
}
