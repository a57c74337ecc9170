/*
 * Asks a camera platform listener to take a photo when a SafeListener invokes this with that
 * listener.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.video.PhotoAssetCallback;

public final class PhotoAssetNotifier
    implements SafeListener.SafeListenerCallback {

  public final PhotoAssetCallback callback;
  /**
   * Every value of kind leads to the same takePhoto call with the stored callback.
   */
  public final int kind;

  public PhotoAssetNotifier(
      PhotoAssetCallback callback, int kind) {
    this.kind = kind;
    this.callback = callback;
  }

  @Override
  public final void call(Object listener) {
    switch (kind) {
      default:
        {
          final PhotoAssetCallback callback = this.callback;
          final CameraAndDisplay.CameraPlatformInbound inbound =
              (CameraAndDisplay.CameraPlatformInbound) listener;

          inbound.takePhoto(callback);
          break;
        }
      case 0:
        {
          final PhotoAssetCallback notificationImageCallback = this.callback;
          final CameraAndDisplay.CameraPlatformInbound inbound =
              (CameraAndDisplay.CameraPlatformInbound) listener;

          inbound.takePhoto(notificationImageCallback);
          break;
        }
    }
  }
}
