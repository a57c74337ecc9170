/*
 * Pushes one activity-log event into a notifications generator, reaching it either through a
 * session or directly.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogEvent;

import java.util.function.Consumer;

public final class ActivityLogEventConsumer implements Consumer {
    /**
     * Mode 0 expects a BabyToParentSession as the target. Any other value expects a
     * NotificationsEventsGenerator, and a mismatched target throws ClassCastException.
     */
    public final int mode;
    public final CurrentActivityLogEvent event;

    public ActivityLogEventConsumer(CurrentActivityLogEvent event, int mode) {
        this.mode = mode;
        this.event = event;
    }

    @Override
    public final void accept(Object target) {

        switch(mode) {
            case 0: {
                BabyToParentSession session = (BabyToParentSession) target;
                session.notificationsGenerator.updateState(this.event);
                break;
            }
            default: {
                NotificationsEventsGenerator generator = (NotificationsEventsGenerator) target;
                generator.updateState(event);
                break;
            }
        }

    }
}
