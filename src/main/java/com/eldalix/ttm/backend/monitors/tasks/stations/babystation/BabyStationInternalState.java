package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

/**
 * Life cycle of the baby station itself: initialize() moves it to INITIALIZING, the end of the
 * start-up to INITIALIZED, and release() back to NOT_INITIALIZED.
 */
public enum BabyStationInternalState {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZED
}
