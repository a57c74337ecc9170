package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskException;

import java.io.File;

/**
 * Passes the end of a share download to the owning ShareFileTask. Both the success and the error
 * path release the download task.
 */
class DownloadProgressListener implements DownloadTask.UpdateListener {

  public final ShareFileUrlCallback owner;

  public DownloadProgressListener(ShareFileUrlCallback owner) {
    this.owner = owner;
  }

  @Override
  public final void onDownloadProgress(long downloadedBytes, long totalBytes) {

  }

  @Override
  public final void onDownloadCompleted(File file) {
    ShareFileTask task = owner.shareFileTask;
    // A cancelled task gets no callback, but the release below still runs.
    if (!task.cancelled) {
      ShareFile shareFile = new ShareFile(file);
      task.callback.onSuccess(shareFile);
    }
    owner.shareFileTask.releaseDownloadTask();
  }

  @Override
  public final void onFileInfoRequested() {

  }

  @Override
  public final void onDownloadError(DownloadTaskException e) {
    ShareFileTask task = owner.shareFileTask;
    if (!task.cancelled) {
      task.callback.onError(e);
    }
    owner.shareFileTask.releaseDownloadTask();
  }
}
