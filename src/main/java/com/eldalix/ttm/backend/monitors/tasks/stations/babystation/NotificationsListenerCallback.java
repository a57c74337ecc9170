package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

/**
 * Type 0 reports an event start with no URLs. Any other type reports the state change.
 */
public final class NotificationsListenerCallback implements SafeListener.SafeListenerCallback {
    public final int type;

    public NotificationsListenerCallback(int type) {
        this.type = type;
    }

    @Override
    public final void call(Object obj) {
        switch (this.type) {
            case 0:
                ((NotificationsEventsGenerator.Lisnener) obj).onThumbnailUrls(null, null);
                break;
            default:
                ((NotificationsEventsGenerator.Lisnener) obj).onStateChanged();
                break;
        }
    }
}
