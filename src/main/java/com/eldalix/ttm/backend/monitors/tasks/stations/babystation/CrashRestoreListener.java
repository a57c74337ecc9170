/*
 * Receives one parent connection restored after a crash and re-creates its session on the baby
 * station, unless a session for that parent address already exists.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;

import java.util.List;

import pb.PbComm;

public final class CrashRestoreListener implements AfterCrashRestorer.Listener {
    public final BabyStation station;

    public CrashRestoreListener(BabyStation babyStation) {
        this.station = babyStation;
    }

    @Override // com.eldalix.ttm.backend.monitors.tasks.stations.babystation.AfterCrashRestorer.Listener
    public final void onCrashRestore(Jid jid, PbComm.DataBuildInformation dataBuildInformation, List list, PbComm.ParentStationState parentStationState) {
        BabyStation babyStation = this.station;
        // A duplicate restore is skipped with a warning, so an existing session is kept and never
        // replaced by the restored data.
        if (babyStation.getSession(jid) == null) {
            BabyToParentSession session = new BabyToParentSession(babyStation, jid, dataBuildInformation, list, parentStationState);
            // The new session is registered and initialized through the station, with a
            // BabyStationCallback for this jid passed as its completion.
            babyStation.addAndInitializeConnectedStation(new BabyStationCallback(babyStation, 2, jid), session);
        } else {
            BabyStation.LOGGER.warning("Session already exists, don't do nothing " + jid);
        }
    }
}
