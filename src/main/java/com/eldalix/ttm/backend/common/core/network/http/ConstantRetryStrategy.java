/*
 * Supplies a retry delay that stays the same for every retry, whatever retry count is passed in.
 */
package com.eldalix.ttm.backend.common.core.network.http;

public class ConstantRetryStrategy implements RetryStrategy {

    public final long interval;

    public ConstantRetryStrategy(long interval) {
        this.interval = interval;
    }

    @Override
    public long getDelay(int retryCount) {
        return interval;
    }
}
