package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

/**
 *
 * Notifies about the status of the video broadcasting.
 */
public enum WebRtcVideoBroadcastingState {

    /**
     * The video broadcasting is currently running.
     * */
    RUNNING,

    /**
     * The video broadcasting is currently not running.
     * */
    NOT_RUNNING,
}
