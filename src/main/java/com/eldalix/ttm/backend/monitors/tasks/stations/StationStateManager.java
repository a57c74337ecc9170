/*
 * Process-wide holder of the app's station role and of the current baby or parent station.
 * getInstance creates the single instance lazily, using double-checked locking on the volatile
 * field. The state and the two station fields are set independently through plain setters. The
 * checked getters therefore succeed only once both the state and the matching station are set.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStation;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class StationStateManager {

    public static final Logger logger = TMLog.getLogger(StationStateManager.class, LogLevel.info.level);

    public enum AppStationState {
        None,
        BabyStation,
        ParentStation
    }

    public volatile static StationStateManager instance;

    @Nonnull
    public static StationStateManager getInstance() {
        if (instance == null) {
            synchronized (StationStateManager.class) {
                if (instance == null) {
                    instance = new StationStateManager();
                }
            }
        }
        return instance;
    }

    public AppStationState state = AppStationState.None;
    public BabyStation babyStation;
    public ParentStation parentStation;

    public BabyStation getBabyStation() {
        // Guava's checkState throws IllegalStateException unless the state is BabyStation and a
        // baby station is set; getParentStation checks the same for the parent side.
        Preconditions.checkState(state == AppStationState.BabyStation && babyStation != null, "BS is not available.");
        return babyStation;
    }

    public ParentStation getParentStation() {
        Preconditions.checkState(state == AppStationState.ParentStation && parentStation != null, "PS is not available.");
        return parentStation;
    }

    /**
     * True only for a set parent station whose first session exists; the app state is not
     * consulted.
     */
    public boolean isParentStationActive() {
        return parentStation != null && parentStation.getFirstSession() != null;
    }

    /**
     * True while a station monitors: a baby station that has connected parent stations, or a
     * parent station with at least one session.
     */
    public boolean isMonitoring() {
        // A BabyStation state with no baby station set falls through to the parent-station check.
        if (state == AppStationState.BabyStation && babyStation != null) {
            return babyStation.hasConnectedStations();
        }
        return isParentStationActive();
    }

    // Second names the Android shell (Stations) reads and sets.
    public static final com.eldalix.ttm.backend.monitors.PersistentAppState persistentAppState =
            com.eldalix.ttm.backend.monitors.PersistentAppState.getInstance();

    public AppStationState getAppState() { return state; }

    public void setAppState(AppStationState appState) { state = appState; }

    public ParentStation getCurrentParentStation() { return parentStation; }

    public void setCurrentParentStation(ParentStation station) { parentStation = station; }

    public BabyStation getCurrentBabyStation() { return babyStation; }

    public void setCurrentBabyStation(BabyStation station) { babyStation = station; }
}
