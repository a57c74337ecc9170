package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

/**
 * Passed to ParentStationVideoListener.onStopReason to say why video ended.
 */
public enum ParentStationStopVideoReason {
    /**
     * Video stopped because the freemium limit was reached
     */
    FREEMIUM_LIMIT
}
