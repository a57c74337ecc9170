/*
 * Wraps another camera-change callback so that, when a camera change is reported, the station
 * first refreshes the camera state for one parent session and then hands the same state and
 * success flag to the wrapped callback. The type field selects a switch branch, but both branches
 * run the same two steps, so every type value behaves alike.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;

public final class BabyStationCameraChangeCallback implements BabyStationChangeCameraCallback {
    public final int type;
    public final BabyStation station;
    public final BabyToParentSession session;
    public final BabyStationChangeCameraCallback callback;

    /**
     * The adapter passed in becomes the delegate for every onCameraChanged call. The type value
     * only picks a switch branch.
     */
    public BabyStationCameraChangeCallback(BabyStation babyStation, BabyToParentSession babyToParentSession, BabyStationCallbackAdapter babyStationCallbackAdapter, int i) {
        this.type = i;
        this.station = babyStation;
        this.session = babyToParentSession;
        this.callback = babyStationCallbackAdapter;
    }

    @Override
    public final void onCameraChanged(CommonMessages.CameraAndFlashlightState cameraAndFlashlightState, boolean z) {
        int i = this.type;
        BabyStationChangeCameraCallback babyStationChangeCameraCallback = this.callback;
        BabyToParentSession babyToParentSession = this.session;
        BabyStation babyStation = this.station;
        switch (i) {
            case 0: {
                LogLevel logLevel = BabyStation.logLevel;
                // The session refresh runs before the delegate is called, so whatever the delegate
                // does comes after it.
                babyStation.updateCameraStateForSession(babyToParentSession);
                babyStationChangeCameraCallback.onCameraChanged(cameraAndFlashlightState, z);
                break;
            }
            default: {
                LogLevel logLevel2 = BabyStation.logLevel;
                babyStation.updateCameraStateForSession(babyToParentSession);
                babyStationChangeCameraCallback.onCameraChanged(cameraAndFlashlightState, z);
                break;
            }
        }
    }
}
