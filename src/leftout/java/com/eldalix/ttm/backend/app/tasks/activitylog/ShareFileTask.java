/*
 * Holds the state of one share request for a media activity log event: the callback to report to,
 * the current download, and a cancelled flag read by the URL and download callbacks. cancel stops
 * and releases any running download and sets the flag, so later results are dropped.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.app.tasks.activitylog.detail.MediaActivityLogEventModel;
import com.eldalix.ttm.backend.core.files.FileManager;

public class ShareFileTask implements Cancellable {
    public final FileManager fileManager;
    public GetShareFileCallback callback;
    public MediaActivityLogEventModel eventModel;
    public long eventTime;
    public ActivityLogDownloadTask downloadTask;
    public boolean cancelled;

    public ShareFileTask(long eventTime, MediaActivityLogEventModel eventModel, GetShareFileCallback callback) {
        this.fileManager = FileManager.getInstance();
        this.cancelled = false;
        this.eventTime = eventTime;
        this.eventModel = eventModel;
        this.callback = callback;
    }

    /**
     * Called by the callbacks at each end of a download. A null download is skipped.
     */
    public static void releaseDownload(ShareFileTask task) {
        if (task.downloadTask != null) {
            task.downloadTask.release();
        }
    }

    @Override
    public void cancel() {
        if (this.downloadTask != null) {
            this.downloadTask.cancel();
        }

        // The flag is set between stopping and releasing, so any callback that checks it
        // afterwards drops its result.
        this.cancelled = true;
        if (this.downloadTask != null) {
            this.downloadTask.release();
        }
    }
}
