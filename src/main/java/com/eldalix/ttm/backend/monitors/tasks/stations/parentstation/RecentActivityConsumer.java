/*
 * Stores a new noise time (kind 0) or motion time (any other kind) on a RecentActivityProcessor,
 * then reports the resulting activity type to the processor's listener. The type is read before
 * and after the store. The listener gets the stored time when the activity is now current, and a
 * null time with NONE when that activity has just ended.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor.RecentActivityType;

import java.util.function.Consumer;

public final class RecentActivityConsumer implements Consumer {

    public final int kind;
    public final Long value;

    public RecentActivityConsumer(int kind, Long value) {
        this.kind = kind;
        this.value = value;
    }

    public final Consumer andThen(Consumer consumer) {
        switch (kind) {
            default:
                return Consumer.super.andThen(consumer);
        }
    }

    @Override
    public final void accept(Object obj) {
        // NONE is only compared against after the store and is never reassigned.
        RecentActivityType recentActivityType = RecentActivityProcessor.RecentActivityType.NONE;
        switch (kind) {
            case 0: {
                RecentActivityProcessor recentActivityProcessor = (RecentActivityProcessor) obj;
                RecentActivityType acivityType = recentActivityProcessor.getActivityType();
                recentActivityProcessor.noiseTime = value;
                RecentActivityType currentstate = recentActivityProcessor.getActivityType();
                // The report goes out even when the type was already NOISE, so every new noise
                // time reaches the listener.
                if (currentstate == RecentActivityType.NOISE) {
                    recentActivityProcessor.listener.onActivity(recentActivityProcessor.noiseTime, RecentActivityType.NOISE);
                    return;
                } else if (acivityType == RecentActivityType.NOISE && currentstate == recentActivityType) {
                    recentActivityProcessor.listener.onActivity(null, recentActivityType);
                    return;
                } else {
                    return;
                }
            }
            // Kind 1 and any other kind follow the same steps with motionTime and MOTION.
            default: {
                RecentActivityProcessor recentActivityProcessor = (RecentActivityProcessor) obj;
                RecentActivityType acivityType = recentActivityProcessor.getActivityType();
                recentActivityProcessor.motionTime = value;
                RecentActivityType currentstate = recentActivityProcessor.getActivityType();
                if (currentstate == RecentActivityType.MOTION) {
                    recentActivityProcessor.listener.onActivity(recentActivityProcessor.motionTime, RecentActivityType.MOTION);
                    return;
                } else if (acivityType == RecentActivityType.MOTION && currentstate == recentActivityType) {
                    recentActivityProcessor.listener.onActivity(null, recentActivityType);
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
