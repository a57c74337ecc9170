package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

/**
 * Describes state of baby station connections to parent stations
 */
public enum BabyStationConnectionsState {
    /**
     * Baby station is not connected to any parent station
     */
    NO_STATION_CONNECTED,
    /**
     * Baby station is not connected to any parent station,
     * but there is at least one parent station in reconnection process
     */
    FIRST_STATION_PREPARING_CONNECTION,
    /**
     * Baby station is connected to at least one parent station
     */
    AT_LEAST_ONE_STATION_CONNECTED
}
