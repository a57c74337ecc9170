package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import java.util.function.Predicate;

/** A merged baby-to-parent session filter. Type 2 keeps the sessions whose WebRTC data channel is open. */
public final class BabyToParentSessionHasWebrtc implements Predicate<BabyToParentSession> {

    public final int type;

    public BabyToParentSessionHasWebrtc(int type) {
        this.type = type;
    }

    @Override
    public final boolean test(BabyToParentSession session) {
        switch (this.type) {
            case 2:
                return session.webRtcChannel.dataChannelOpen;
        }
        return false;
    }
}
