package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import javax.annotation.Nonnull;

/**
 * Outcome of stopping a video recording. The preview is declared non-null.
 */
public interface StopVideoRecordingCallback {

  public void onPreviewAvailable(@Nonnull ActivityLogVideoPreview preview);

  public void onStopped();

  public void onStopFailed();
}
