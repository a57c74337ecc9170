/*
 * Receives the results of stopping monitorings together with the monitors that remain afterwards.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

public interface MultiParentStopSessionCallback {
    void onResult(@Nonnull StopMonitoringsResults stopResults, @Nonnull ImmutableList remainingMonitors);
}
