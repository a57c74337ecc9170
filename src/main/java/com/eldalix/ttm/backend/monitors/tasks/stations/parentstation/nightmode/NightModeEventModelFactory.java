/*
 * Builds NightModeEventModel instances that share one buffer, and refuses event types that the
 * model maps to UNSUPPORTED.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import com.google.common.base.Preconditions;

import pb.PbComm;

public class NightModeEventModelFactory {
    public final long bufferMillis;

    public NightModeEventModelFactory(long bufferMillis) {
        this.bufferMillis = bufferMillis;
    }

    public final NightModeEventModel create(PbComm.ActivityLogEvent activityLogEvent, NightModeEventModel.Freshness freshness) {
        // Throws IllegalStateException for unsupported types. A null freshness is passed through,
        // which leaves the model to derive it from the time.
        Preconditions.checkState(NightModeEventModel.Type.fromEventType(activityLogEvent.getEventType()) != NightModeEventModel.Type.UNSUPPORTED);
        return new NightModeEventModel(activityLogEvent, this.bufferMillis, freshness);
    }
}
