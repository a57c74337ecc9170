package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.utils.DateUtils;

import java.util.Optional;

import java.util.function.Consumer;

/**
 * The type value picks both the job and the runtime types. With 0, target is an update listener
 * and the argument is a RecentActivityProcessor. With any other value, target is
 * ParentStationVideo and the argument is a Long stop time. A mismatch throws ClassCastException.
 */
public final class StateUpdateConsumer implements Consumer<Object> {

    public final int type;
    public final Object target;

    public StateUpdateConsumer(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void accept(Object o) {
        switch (type) {
            case 0: {
                ParentStationStateProxy.UpdateListener updateListener = (ParentStationStateProxy.UpdateListener) target;
                RecentActivityProcessor rec = (RecentActivityProcessor) o;
                // The elapsed time is computed when the consumer runs, so listeners get age
                // relative to delivery.
                updateListener.onRecentActivityUpdated(DateUtils.elapsedSince(rec.getLastActivityTime()), rec.getActivityType());
                return;
            }
            default: {
                ParentStationVideo video = (ParentStationVideo) target;
                // A null stop time fails here on unboxing.
                Long stopTime = (Long) o;
                // only once the scheduled stop time has passed
                if (stopTime - System.currentTimeMillis() <= 0L) {
                    video.stopVideo(false, true);
                    // Video is disabled first. The timer is stopped only if running, and the
                    // deadline is cleared, so no stop is pending before listeners hear the limit.
                    SmartTimer timer = video.freemiumTimer;
                    if (timer.isRunning()) {
                        timer.stop();
                    }
                    video.freemiumDeadline = Optional.empty();
                    video.listeners.notifyListeners(new ParentStationEventDispatcher(16));
                }
                return;
            }
        }
    }
}
