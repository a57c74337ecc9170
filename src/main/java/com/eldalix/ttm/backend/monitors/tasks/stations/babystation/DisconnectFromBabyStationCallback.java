/*
 * Single-method callback that receives a non-null StopMonitoringResult through onDisconnected,
 * with an Objective-C selector name.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.StopMonitoringResult;

import javax.annotation.Nonnull;

public interface DisconnectFromBabyStationCallback {
    @ObjectiveCName("onDisconnected:")
    void onDisconnected(@Nonnull StopMonitoringResult stopMonitoringResult);
}
