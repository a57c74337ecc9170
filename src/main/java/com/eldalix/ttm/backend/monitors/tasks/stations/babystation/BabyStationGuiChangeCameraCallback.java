/*
 * Result callback for a camera switch; unless overridden, onFailure reports it as onCameraChanged
 * with both flags false.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.j2objc.annotations.ObjectiveCName;

public interface BabyStationGuiChangeCameraCallback {

    @ObjectiveCName(value = "onCameraChanged:flashlightOn:")
    void onCameraChanged(boolean local, boolean remote);

    default void onFailure() {
        onCameraChanged(false, false);
    }
}
