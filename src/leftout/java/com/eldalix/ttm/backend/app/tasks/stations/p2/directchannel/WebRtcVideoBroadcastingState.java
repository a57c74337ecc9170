package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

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
