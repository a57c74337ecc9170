/*
 * Reacts to the URL resolved for a ShareFileTask. Unless the task was cancelled, it downloads the
 * event's file into a sharing cache and passes it to the task's callback as a ShareFile. It shares
 * the task's cancelled flag, downloadTask field and callback with ShareFileTask.cancel, and each
 * end of a download calls releaseDownload on the task.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.core.network.http.DownloadTaskException;

import java.io.File;

import javax.annotation.Nonnull;

public class ShareFileTask$1 implements GetUrlCallback {
    public final String fileName;
    public final ShareFileTask task;

    public ShareFileTask$1(ShareFileTask task, final String fileName) {
        this.task = task;
        this.fileName = fileName;
    }

    @Override
    public void onSuccess(@Nonnull String url) {
        // A cancel that came before the URL stops here. Any earlier download is released and
        // nothing is reported.
        if (this.task.cancelled) {
            if (this.task.downloadTask != null) {
                this.task.downloadTask.release();
            }
            return;
        }

        // The file goes into the "activityLogSharingCache" base under this callback's name. The
        // download itself is named from the event model's file name and extension.
        File destination = this.task.fileManager.getFileForBase(this.fileName, "activityLogSharingCache");
        this.task.downloadTask = new ActivityLogDownloadTask(this.task.eventModel.fileName, this.task.eventModel.getFileExtension(), destination, new DownloadTask.UpdateListener() {
            @Override
            public void onFileInfoRequested() {
            }

            @Override
            public void onDownloadProgress(long downloaded, long total) {
            }

            @Override
            public void onDownloadCompleted(File file) {
                // Results after a cancel are dropped, but the download is still released below.
                if (!ShareFileTask$1.this.task.cancelled) {
                    ShareFile shareFile = new ShareFile(file);
                    ShareFileTask$1.this.task.callback.onSuccess(shareFile);
                }

                ShareFileTask.releaseDownload(ShareFileTask$1.this.task);
            }

            @Override
            public void onDownloadError(DownloadTaskException exception) {
                if (!ShareFileTask$1.this.task.cancelled) {
                    ShareFileTask$1.this.task.callback.onError(exception);
                }
                ShareFileTask.releaseDownload(ShareFileTask$1.this.task);
            }
        });

        // The field is set before start, so a cancel during the download reaches it through
        // ShareFileTask.cancel.
        this.task.downloadTask.start();
    }

    @Override
    public void onError(@Nonnull Exception e) {
        // URL errors are reported even after a cancel, unlike download errors.
        this.task.callback.onError(e);
        ShareFileTask.releaseDownload(this.task);
    }
}
