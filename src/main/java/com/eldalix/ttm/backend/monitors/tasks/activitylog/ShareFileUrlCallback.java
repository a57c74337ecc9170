package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Second step of ShareFileTask: once a URL exists, downloads the media to fileName inside
 * activityLogSharingCache.
 */
class ShareFileUrlCallback implements GetUrlCallback {

  public final ShareFileTask shareFileTask;
  public final String fileName;

  public ShareFileUrlCallback(ShareFileTask task, String fileName) {
    this.shareFileTask = task;
    this.fileName = fileName;
  }

  @Override
  public final void onError(@Nonnull Exception e) {
    if (!shareFileTask.cancelled) {
      shareFileTask.callback.onError(e);
    }
    shareFileTask.releaseDownloadTask();
  }

  @Override
  public final void onUrlReceived(@Nonnull String urlString) {
    ShareFileTask task = shareFileTask;
    // If cancel came before the URL, no download is started.
    if (task.cancelled) {
      task.releaseDownloadTask();
      return;
    }
    String cacheDir = "activityLogSharingCache";
    File file = task.fileManager.getFile(fileName, cacheDir);
    // Kept on the task so that cancel() can stop this download.
    task.downloadTask = new ActivityLogDownloadTask(
        task.activityLogEvent.fileName,
        task.activityLogEvent.getFileExtension(),
        file, 
        new DownloadProgressListener(this)
    );
    task.downloadTask.start();
  }
}
