package com.eldalix.ttm.backend.common.core.network;

/**
 * Back-off of network retries: attempt n waits BASE_DELAY_MS * n * n, at most MAX_DELAY_MS.
 */
public final class NetworkRetryHelper {
    public static final long BASE_DELAY_MS = 5000L;
    public static final long MAX_DELAY_MS = 120000L;

    private NetworkRetryHelper() {
    }

    /** The wait before retry number attempt (1 for the first retry). */
    public static long getDelay(int attempt) {
        return Math.min(MAX_DELAY_MS, BASE_DELAY_MS * attempt * attempt);
    }
}
