package com.eldalix.ttm.backend.common.core.network;

/**
 * Back-off of network retries: attempt n waits BASE_DELAY_MS * n * n, at most MAX_DELAY_MS.
 */
public final class NetworkRetryHelper {
    public static final long BASE_DELAY_MS = 5000L;
    public static final long MAX_DELAY_MS = 120000L;

    private NetworkRetryHelper() {
    }
}
