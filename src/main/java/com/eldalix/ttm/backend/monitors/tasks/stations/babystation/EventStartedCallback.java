package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

/**
 * A merged notifications listener callback. Type 10 tells a notifications generator listener of
 * the event's thumbnail (target) and video (arg) URLs.
 */
public final class EventStartedCallback implements SafeListener.SafeListenerCallback<NotificationsEventsGenerator.Lisnener> {

    public final Object target;

    public final int type;

    public final Object arg;

    public EventStartedCallback(Object target, int type, Object arg) {
        this.target = target;
        this.type = type;
        this.arg = arg;
    }

    @Override
    public final void call(NotificationsEventsGenerator.Lisnener listener) {
        switch (this.type) {
            case 10:
                listener.onThumbnailUrls((String) this.target, (String) this.arg);
                return;
        }
    }
}
