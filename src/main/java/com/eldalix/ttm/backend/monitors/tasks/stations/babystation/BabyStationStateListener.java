package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import javax.annotation.Nonnull;

/**
 * Registered in BabyStation.stateListeners; told the new monitoring state on every change.
 */
public interface BabyStationStateListener {
    void onStateChanged(@Nonnull BabyStationMonitoringState state);
}
