package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

/**
 * Type 0 reports an event start with no title or subtitle. Any other type reports an event end.
 */
public final class NotificationsListenerCallback implements SafeListener.SafeListenerCallback {
    public final int type;

    public NotificationsListenerCallback(int i) {
        this.type = i;
    }

    @Override
    public final void call(Object obj) {
        switch (this.type) {
            case 0: {
                NotificationsEventsGenerator.Lisnener lisnener = (NotificationsEventsGenerator.Lisnener) obj;
                int i = NotificationsEventsGenerator.eventDelay;
                lisnener.onEventStarted(null, null);
                break;
            }
            default:
                ((NotificationsEventsGenerator.Lisnener) obj).onEventEnded();
                break;
        }
    }
}
