package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.MediaActivityLogEventModel;

/**
 * Downloads the media of one activity log event into a sharing cache and hands the file to
 * callback. After cancel(), the callback is no longer told about a download result or an error.
 */
public class ShareFileTask implements Cancellable {

  public final long eventId;
  public final MediaActivityLogEventModel activityLogEvent;
  public final FileManager fileManager = FileManager.getInstance();
  public final GetShareFileCallback callback;
  public ActivityLogDownloadTask downloadTask;
  public boolean cancelled = false;

  public ShareFileTask(long eventId, MediaActivityLogEventModel activityLogEvent, GetShareFileCallback callback) {
    this.eventId = eventId;
    this.activityLogEvent = activityLogEvent;
    this.callback = callback;
  }

  /**
   * downloadTask stays null until ShareFileUrlCallback.onUrlReceived starts a download, so this may run
   * with nothing to release.
   */
  public final void releaseDownloadTask() {
    if (downloadTask != null) {
      downloadTask.release();
    }
  }

  public final void shareFile() {
    MediaActivityLogEventModel model = activityLogEvent;
    String fileName = model.buildFileName(eventId, model.getFileExtension());
    ShareFileUrlCallback callback = new ShareFileUrlCallback(this, fileName);
    // ShareFileUrlCallback receives the result and starts the real download into fileName.
    model.getFileUrl(null, model.getFileExtension(), callback);
  }

  @Override
  public final void cancel() {
    if (downloadTask != null) {
      downloadTask.cancel();
    }
    // The listeners and onUrlReceived read this flag; once it is set they only release and skip the
    // callback.
    cancelled = true;
    releaseDownloadTask();
  }
}
