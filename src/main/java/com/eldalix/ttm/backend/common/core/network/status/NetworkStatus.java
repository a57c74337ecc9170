package com.eldalix.ttm.backend.common.core.network.status;

public enum NetworkStatus {
    /**
     * The status has not been determined yet.
     */
    UNKNOWN,

    /**
     * The network is connected; NetworkType tells which kind.
     */
    AVAILABLE,

    /**
     * The network is offline.
     */
    NOT_AVAILABLE,

    /**
     * Network is wifi.
     */
    WIFI_AVAILABLE,

    /**
     * Network is cellular.
     */
    CELLULAR_AVAILABLE,

    ;


    /**
     * Only AVAILABLE, WIFI_AVAILABLE and CELLULAR_AVAILABLE count, so UNKNOWN is treated as not connected.
     * Never returns null.
     */
    public Boolean isConnected() {
        return this == AVAILABLE || this == CELLULAR_AVAILABLE || this == WIFI_AVAILABLE;
    }
}
