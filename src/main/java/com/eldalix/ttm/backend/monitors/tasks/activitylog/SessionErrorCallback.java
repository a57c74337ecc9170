package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.utils.HighLowPriorityQueue;

/**
 * One ErrorCallback for two cases, chosen by type. With 0, target is an ActiveMonitoringSession
 * and data is a StartVideoEventCallback. Any other value hands target and data to
 * CurrentActivityLogVideoEvent.handleCompletion. Mismatched types throw ClassCastException.
 */
public final class SessionErrorCallback implements ErrorCallback {

  public final ManualRelease target;
  public final Object data;
  public final int type;

  public SessionErrorCallback(ManualRelease target, Object data, int type) {
    this.type = type;
    this.target = target;
    this.data = data;
  }

  @Override
  public final void onError(Exception e) {
    switch (type) {
      case 0: {
        ActiveMonitoringSession session = (ActiveMonitoringSession) target;
        StartVideoEventCallback callback = (StartVideoEventCallback) data;
        // On success the current video file is queued for upload at ULTRA priority. On failure the
        // video event is cleared.
        if (e == null) {
          SimpleActivityLogFile videoFile = session.currentVideoEvent.file;
          HighLowPriorityQueue.Priority priority = HighLowPriorityQueue.Priority.ULTRA;
          session.fileUploadManager.enqueue(videoFile, priority);
        } else {
          session.clearVideoEvent();
        }
        // callback may be null; then only the session state changes.
        if (callback != null) {
          if (e == null) {
            callback.onSuccess();
          } else {
            callback.onFailure();
          }
        }
        return;
      }
      default:
        CurrentActivityLogVideoEvent.handleCompletion((CurrentActivityLogVideoEvent) target, (ErrorCallback) data, e);
        return;
    }
  }
}
