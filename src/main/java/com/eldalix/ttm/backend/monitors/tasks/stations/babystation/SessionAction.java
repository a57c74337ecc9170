package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;

import java.util.function.Consumer;

/**
 * Kind 0: the session gets its baby station's current state.
 */
public final class SessionAction implements Consumer<BabyToParentSession> {
    public final int kind;

    public SessionAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(BabyToParentSession session) {
        switch (kind) {
            default:
                session.sendMessage(new MonitorsMessages.BabyStationStateUpdateMessage(session.station.buildStateMessage().builder.build()));
        }
    }
}
