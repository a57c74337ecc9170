package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.android.ttmonitor.ui.share.ShareViewModel$getShareFile$1;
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

  public ShareFileTask(long eventId, MediaActivityLogEventModel activityLogEvent, ShareViewModel$getShareFile$1 callback) {
    this.eventId = eventId;
    this.activityLogEvent = activityLogEvent;
    this.callback = callback;
  }

  /**
   * downloadTask stays null until ShareFileUrlCallback.onUrl starts a download, so this may run
   * with nothing to release.
   */
  public final void releaseDownloadTask() {
    if (downloadTask != null) {
      downloadTask.release();
    }
  }

  public final void shareFile() {
    MediaActivityLogEventModel model = activityLogEvent;
    String mediaId = model.getMediaId();
    String fileName = model.getFilePath(eventId, mediaId);
    ShareFileUrlCallback callback = new ShareFileUrlCallback(this, fileName);
    // ShareFileUrlCallback receives the result and starts the real download into fileName.
    model.downloadMedia(null, model.getMediaId(), callback);
  }

  @Override
  public final void cancel() {
    if (downloadTask != null) {
      downloadTask.cancel();
    }
    // The listeners and onUrl read this flag; once it is set they only release and skip the
    // callback.
    cancelled = true;
    releaseDownloadTask();
  }
}
