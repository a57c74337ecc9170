package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;

/**
 * Callback that takes a CommonMessages camera-and-flashlight state snapshot together with a
 * boolean result.
 */
public interface BabyStationStartVideoHardwareCallback {
    void onVideoHardwareResult(CommonMessages.CameraAndFlashlightState state, boolean result);
}
