/*
 * Adapts the boolean result of a camera operation to a richer callback by adding the current
 * camera state from CameraAndDisplay. Types 0 and 1 report to a camera-change callback. Any other
 * type reports to a video-hardware callback and then re-evaluates screen dimming.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback;

public final class CameraAndDisplayBoolCallback implements BoolCallback {
    public final int type;
    public final CameraAndDisplay cameraAndDisplay;
    /**
     * Held as Object. Its real class must fit type, or the cast in onResult throws
     * ClassCastException.
     */
    public final Object callback;

    public CameraAndDisplayBoolCallback(CameraAndDisplay cameraAndDisplay, Object callback, int type) {
        this.type = type;
        this.cameraAndDisplay = cameraAndDisplay;
        this.callback = callback;
    }

    @Override
    public final void onResult(boolean success) {
        switch (type) {
            case 0: {
                BabyStationChangeCameraCallback changeCameraCallback = (BabyStationChangeCameraCallback) callback;
                // The camera state is read when the result arrives, not when this callback was
                // built.
                changeCameraCallback.onCameraChanged(cameraAndDisplay.getCameraState(), success);
                break;
            }
            case 1: {
                BabyStationChangeCameraCallback changeCameraCallback = (BabyStationChangeCameraCallback) callback;
                changeCameraCallback.onCameraChanged(cameraAndDisplay.getCameraState(), success);
                break;
            }
            // The hardware callback may be null. Dimming is re-evaluated either way, as when the
            // camera was already running.
            default: {
                BabyStationStartVideoHardwareCallback hardwareCallback = (BabyStationStartVideoHardwareCallback) callback;
                if (hardwareCallback != null) {
                    hardwareCallback.onVideoHardwareResult(cameraAndDisplay.getCameraState(), success);
                }
                cameraAndDisplay.updateScreenDimming();
                break;
            }
        }
    }
}
