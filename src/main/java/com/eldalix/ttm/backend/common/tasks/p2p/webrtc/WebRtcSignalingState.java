/*
 * Lists the signaling states a peer connection can report.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

public enum WebRtcSignalingState {
    STABLE,

    HAVE_LOCAL_OFFER,
    HAVE_LOCAL_PR_ANSWER,

    HAVE_REMOTE_OFFER,
    HAVE_REMOTE_PR_ANSWER,

    CLOSED
}
