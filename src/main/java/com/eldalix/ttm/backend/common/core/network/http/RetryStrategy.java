/*
 * Maps a retry's number, which DownloadTask starts at 1, to a delay.
 */
package com.eldalix.ttm.backend.common.core.network.http;

import com.google.j2objc.annotations.ObjectiveCName;

public interface RetryStrategy {

    @ObjectiveCName("getDelayForTry:")
    long getDelay(int retryCount);

}
