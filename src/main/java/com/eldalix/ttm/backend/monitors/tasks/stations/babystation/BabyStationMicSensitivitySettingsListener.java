package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.j2objc.annotations.ObjectiveCName;

/**
 * Receives a new mic sensitivity threshold as a double. Objective-C callers see the method as
 * onSensitivityChanged:.
 */
public interface BabyStationMicSensitivitySettingsListener {
    @ObjectiveCName("onSensitivityChanged:")
    void onSensitivityChanged(double threshold);
}
