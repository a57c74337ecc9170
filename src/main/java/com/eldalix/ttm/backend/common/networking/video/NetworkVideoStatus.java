package com.eldalix.ttm.backend.common.networking.video;

/**
 * Whether video can reach this device over the network (a WebRTC connection test passed).
 */
public enum NetworkVideoStatus {
    AVAILABLE,
    NOT_AVAILABLE
}
