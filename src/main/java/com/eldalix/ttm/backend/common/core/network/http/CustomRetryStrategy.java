/*
 * Retry strategy that hands each delay request to a caller-supplied function of the retry count,
 * so any delay schedule can be plugged in without a new class.
 */
package com.eldalix.ttm.backend.common.core.network.http;

public class CustomRetryStrategy implements  RetryStrategy{

    public interface CustomIntervalProvider{
        long getDelay(int retryCount);
    }

    public CustomIntervalProvider intervalProvider;

    public CustomRetryStrategy(CustomIntervalProvider intervalProvider) {
        this.intervalProvider = intervalProvider;
    }

    @Override
    public long getDelay(int retryCount) {
        return intervalProvider.getDelay(retryCount);
    }
}
