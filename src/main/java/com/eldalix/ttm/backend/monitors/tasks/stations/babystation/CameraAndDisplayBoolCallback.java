package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;

/**
 * Adapts a boolean result into a camera callback. The type decides which callback interface the
 * stored Object is cast to.
 */
public final class CameraAndDisplayBoolCallback implements BoolCallback {
    public final int type;
    public final CameraAndDisplay cameraAndDisplay;
    public final Object callback;

    public CameraAndDisplayBoolCallback(CameraAndDisplay cameraAndDisplay, Object obj, int i) {
        this.type = i;
        this.cameraAndDisplay = cameraAndDisplay;
        this.callback = obj;
    }

    @Override
    public final void onResult(boolean z) {
        int i = this.type;
        CameraAndDisplay cameraAndDisplay = this.cameraAndDisplay;
        Object obj = this.callback;
        switch (i) {
            // Types 0 and 1 behave the same. Both report the current camera state with the success
            // flag, and the callback must not be null.
            case 0: {
                BabyStationChangeCameraCallback changeCameraCallback = (BabyStationChangeCameraCallback) obj;
                LogLevel logLevel = CameraAndDisplay.logLevel;
                changeCameraCallback.onCameraChanged(cameraAndDisplay.getCameraState(), z);
                break;
            }
            case 1: {
                BabyStationChangeCameraCallback changeCameraCallback2 = (BabyStationChangeCameraCallback) obj;
                LogLevel logLevel2 = CameraAndDisplay.logLevel;
                changeCameraCallback2.onCameraChanged(cameraAndDisplay.getCameraState(), z);
                break;
            }
            // The hardware callback may be null. Dimming is re-evaluated either way, as when the
            // camera was already running.
            default: {
                BabyStationStartVideoHardwareCallback hardwareCallback = (BabyStationStartVideoHardwareCallback) obj;
                LogLevel logLevel3 = CameraAndDisplay.logLevel;
                if (hardwareCallback != null) {
                    hardwareCallback.onVideoHardwareResult(cameraAndDisplay.getCameraState(), z);
                }
                cameraAndDisplay.updateScreenDimming();
                break;
            }
        }
    }
}
