package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

/**
 * Mirrors the WebRTC signaling states, from stable through the offer and pranswer states to
 * closed.
 */
public enum WebRtcSignalingState {
    STABLE,

    HAVE_LOCAL_OFFER,
    HAVE_LOCAL_PR_ANSWER,

    HAVE_REMOTE_OFFER,
    HAVE_REMOTE_PR_ANSWER,

    CLOSED
}
