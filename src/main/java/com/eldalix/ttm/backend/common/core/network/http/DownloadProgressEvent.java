package com.eldalix.ttm.backend.common.core.network.http;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

/** Tells a download listener how many of the total bytes are downloaded. */
public final class DownloadProgressEvent implements SafeListener.SafeListenerCallback<DownloadTask.UpdateListener> {

    public final long bytesDownloaded;

    public final long totalBytes;

    public DownloadProgressEvent(long bytesDownloaded, long totalBytes) {
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytes = totalBytes;
    }

    @Override
    public final void call(DownloadTask.UpdateListener listener) {
        listener.onDownloadProgress(this.bytesDownloaded, this.totalBytes);
    }
}
