/*
 * Lets the background offline mode save station state by having the session fill in the connected
 * parent station state builder itself.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import pb.PbAppState;

public final class StationStateSaver implements ParentToBabySessionBackgroundOfflineMode.SaveStationStateListener {

    public final ParentToBabySession session;

    public StationStateSaver(ParentToBabySession session) {
        this.session = session;
    }

    @Override
    public void populateState(PbAppState.ParentStationState.ConnectedParentStationState.Builder builder) {
        session.populateState(builder);
    }
}
