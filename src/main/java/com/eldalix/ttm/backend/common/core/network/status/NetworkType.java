package com.eldalix.ttm.backend.common.core.network.status;

/**
 * The kind of network the device is on; NONE while there is no network.
 */
public enum NetworkType {
    UNKNOWN,
    NONE,
    WIFI,
    CELLULAR
}
