package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;

/**
 * Receives the baby station camera state in its message form, together with the flashlight flag.
 */
public interface BabyStationChangeCameraCallback {

    /**
     * Callback notified about actual camera and flashlight state on baby station
     *
     * @param actualCamera   actual active camera
     * @param isFlashlightOn state of flashlight
     */
    void onCameraChanged(CommonMessages.CameraAndFlashlightState actualCamera, boolean isFlashlightOn);
}
