/*
 * Single-method callback that receives a non-null StopMonitoringResult. Objective-C callers see
 * the method as onDisconnected:.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.StopMonitoringResult;

import javax.annotation.Nonnull;

public interface DisconnectFromBabyStationCallback {
    @ObjectiveCName("onDisconnected:")
    void onDisconnected(@Nonnull StopMonitoringResult status);
}
