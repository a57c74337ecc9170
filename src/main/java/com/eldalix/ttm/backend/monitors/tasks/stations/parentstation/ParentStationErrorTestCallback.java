package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

/**
 * Tells whether an error belongs to the group a callback stands for.
 */
public interface ParentStationErrorTestCallback {
    boolean matchesError(ParentStationError error);
}
