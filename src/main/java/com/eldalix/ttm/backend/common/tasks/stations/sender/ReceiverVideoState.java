package com.eldalix.ttm.backend.common.tasks.stations.sender;

/**
 * State of the video a receiver gets from a sender.
 */
public enum ReceiverVideoState {
    STOPPED,
    STARTING,
    RUNNING,
    PAUSED
}
