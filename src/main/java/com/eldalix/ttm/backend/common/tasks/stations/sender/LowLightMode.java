package com.eldalix.ttm.backend.common.tasks.stations.sender;

/**
 * Low-light handling of the sender's camera. The first constant stands for LL_OFF on the wire.
 */
public enum LowLightMode {
    OFF,
    AUTO
}
