package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Kind 0: target is the audio listener that heard NOISY; each connected session (item) gets its
 * station's current state. Kind 2: target is the holder that anyStationPending reads; any station
 * sets it.
 */
@SuppressWarnings("rawtypes")
public final class StartNoisyCallback implements Consumer {
    public final int kind;
    public final Object target;

    public StartNoisyCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object item) {
        switch (kind) {
            case 0:
                new SessionAction(0).accept((BabyToParentSession) item);
                break;
            default:
                ((AtomicBoolean) target).set(true);
        }
    }
}
