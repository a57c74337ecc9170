/*
 * Reacts to the camera start result for an activity-log step. When the camera started and the
 * station has video hardware, it builds a taskType 0 ActivityLogCompletionTask. If a photo should
 * be saved to the session or a preview used, the task is wrapped in a NotificationImageCallback
 * and handed to a photo capture; otherwise it runs at once. When the camera failed to start or
 * there is no video hardware, the callback is called directly.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.AwakeEventCompletionCallback;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogEvent;

public final class VideoHardwareStartCallback
    implements BabyStationStartVideoHardwareCallback {

  public final BabyStationPhotoContext photoContext;
  public final boolean flag;
  public final CurrentActivityLogEvent event;
  public final SimpleCallback callback;
  public final boolean saveToSession;
  public final boolean usePreview;

  /**
   * Parameters are stored as they arrive: photoSessionStarted becomes saveToSession and
   * sleepingPodcast becomes usePreview.
   */
  public VideoHardwareStartCallback(
      BabyStationPhotoContext podcastManager,
      boolean captureFrame,
      CurrentActivityLogEvent event,
      AwakeEventCompletionCallback incrementEvents,
      boolean photoSessionStarted,
      boolean sleepingPodcast) {
    this.photoContext = podcastManager;
    this.flag = captureFrame;
    this.event = event;
    this.callback = incrementEvents;
    this.saveToSession = photoSessionStarted;
    this.usePreview = sleepingPodcast;
  }

  @Override
  public final void onCameraStateResult(
      CommonMessages.CameraAndFlashlightState cameraState, boolean cameraInitSuccess) {
    final CurrentActivityLogEvent event = this.event;
    final boolean saveToSession = this.saveToSession;
    final boolean usePreview = this.usePreview;
    final BabyStationPhotoContext photoContext = this.photoContext;
    final SimpleCallback callback = this.callback;

    if (cameraInitSuccess && photoContext.station.videoHardware != null) {

      final ActivityLogCompletionTask task = new ActivityLogCompletionTask(photoContext, flag,
          event, callback);
      // Either flag means a photo is captured first, and the task goes along with the photo
      // callback instead of running here.
      if (saveToSession || usePreview) {
        final NotificationImageCallback notificationImageCallback =
            new NotificationImageCallback(photoContext,
                 usePreview,
                event,
                saveToSession,
                task);
        photoContext.station.camera.capturePhoto(notificationImageCallback);
        return;
      } else {
        task.run();
        return;
      }
    }
    callback.call();
  }
}
