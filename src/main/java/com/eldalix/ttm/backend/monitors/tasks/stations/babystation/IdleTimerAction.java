/*
 * Runs one step of the camera sleep and screen dimming sequence, picked by kind. Kind 0 asks the
 * platform listener, if one is registered, to release the camera and marks the display
 * interrupted; without a listener it restarts screen dimming. Kind 1 dims the screen. Kind 2
 * handles the fired sleep timer by asking the platform to stop the camera and passes a kind 3
 * action along. Any other kind notifies the display's listener of a state change. The
 * cameraSleepDisabled debug setting keeps kinds 0, 1 and 2 from touching the camera or screen,
 * though kind 2 still clears pendingCallback.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;

import java.util.Optional;

import java.util.logging.Logger;

public final class IdleTimerAction implements SimpleCallback {

  public final CameraAndDisplay display;
  public final int kind;

  public IdleTimerAction(CameraAndDisplay display, int kind) {
    this.kind = kind;
    this.display = display;
  }

  @Override
  public final void onDone() {
    switch (kind) {
      // Kind 3, which kind 2 creates for the camera stop, lands here.
      default:
        display.listener.onStateChanged();
        break;
      case 0:
        {
          boolean sleepDisabled = display.debugSettings.isEnabled("cameraSleepDisabled");
          Logger logger = CameraAndDisplay.logger;
          if (sleepDisabled) {
            logger.info("Camera sleep counter will not start - disabled in config");
            break;
          } else {
            WeakMainThreadListener<CameraAndDisplay.CameraPlatformInbound> platformListeners =
                display.platformListeners;
            boolean listenersActive = platformListeners.hasListener();
            LogLevel logLevel = CameraAndDisplay.logLevel;
            if (listenersActive) {
              CameraAndDisplay.CameraPlatformInbound inbound =
                  (CameraAndDisplay.CameraPlatformInbound) platformListeners.getListener();
              inbound.releaseCamera();
              // interrupted is set only on the path where the camera was asked to release.
              display.interrupted = true;
              if (logLevel.isEnabled()) {
                logger.fine("Dim screen will start");
              }
              break;
            } else {
              if (logLevel.isEnabled()) {
                logger.fine("Not able to start dim screen - GUI blocked");
              }
              display.restartScreenDimmingIfNeeded();
              break;
            }
          }
        }
      case 1:
        {
          Logger logger = CameraAndDisplay.logger;
          if (CameraAndDisplay.logLevel.isEnabled()) {
            logger.fine("Dim screen start");
          }
          if (display.debugSettings.isEnabled("cameraSleepDisabled")) {
            logger.info("Dim screen start");
          } else {
            display.dimScreen();
          }
          break;
        }
      case 2:
        {
          // This is cleared before the debug check, so the fired timer is forgotten even when
          // sleep is disabled.
          display.pendingCallback = Optional.empty();
          if (display.debugSettings.isEnabled("cameraSleepDisabled")) {
            CameraAndDisplay.logger.info(
                "Camera sleep timer fired, but camera sleep disabled in debug config");
          } else {
            final SimpleCallback cameraStopCallback = new IdleTimerAction(display, 3);
            BabyStationCameraManager cameraManager = display.cameraManager;
            // The camera sleeps once the platform has stopped it.
            cameraManager.platformListeners.notifyListeners(inbound -> inbound.stopCamera(new BabyStationCallback(cameraManager, 3, cameraStopCallback)));
          }
          break;
        }
    }
  }
}
