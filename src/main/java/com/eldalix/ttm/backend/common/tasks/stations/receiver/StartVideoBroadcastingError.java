package com.eldalix.ttm.backend.common.tasks.stations.receiver;

/**
 * Reasons the other station does not start receiving this station's video.
 */
public enum StartVideoBroadcastingError {
    FAILED,

    ALREADY_RUNNING
}
