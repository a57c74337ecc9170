/*
 * Recording phases: idle, awaiting the baby station's start reply, or recording.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

public enum ParentStationVideoRecordingState {
    STOPPED,
    PREPARING,
    STARTED
}
