/*
 * Callbacks the platform download reports into: progress with byte counts, then completion or an
 * error, which DownloadTask may retry.
 */
package com.eldalix.ttm.backend.common.core.network.http;

import com.google.j2objc.annotations.ObjectiveCName;

public interface DownloadTaskPlatformOutbound {

    @ObjectiveCName("onProgressBytesDownloaded:totalBytes:")
    void onProgress(long bytesDownloaded, long totalBytes);

    void onComplete();

    @ObjectiveCName("onError:")
    void onError(DownloadTaskException exception);
}
