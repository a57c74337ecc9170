/*
 * Recording states; STOPPED is the initial value and what resetState restores.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

public enum ParentStationVideoRecordingState {
    STOPPED,
    PREPARING,
    STARTED
}
