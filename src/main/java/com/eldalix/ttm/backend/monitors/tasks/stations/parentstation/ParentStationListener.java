package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.collect.ImmutableList;

/**
 * Hears the parent station's sessions when that list changed: after offline mode has started on
 * each session, the sessions it failed for.
 */
public interface ParentStationListener {
    void onConnectedStationsChanged(ImmutableList<ParentToBabySession> stations);
}
