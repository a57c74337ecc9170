package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

/**
 * Describes state of baby station monitoring, that is of its connections to parent stations
 */
public enum BabyStationMonitoringState {
    /**
     * Baby station is not connected to any parent station
     */
    NO_ACTIVE_MONITORING,
    /**
     * Baby station is not connected to any parent station,
     * but there is at least one parent station in reconnection process
     */
    FIRST_STATION_PREPARING_CONNECTION,
    /**
     * Baby station is connected to at least one parent station
     */
    ACTIVE_MONITORING_RUNNING
}
