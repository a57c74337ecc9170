/*
 * SafeListener callback that tells each update listener the current event has finished. Kind 0 and
 * every other kind both call onEventFinished.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class ActivityLogListenerNotifier implements SafeListener.SafeListenerCallback {
    public final int kind;
    public ActivityLogListenerNotifier(int kind){
        this.kind = kind;
    }
    @Override
    public void call(Object listener) {
        switch (kind) {
            case 0:
                ((ActiveMonitoringSession.ActivityLogUpdateListener) listener).onEventFinished();
                break;
            default:
                ((ActiveMonitoringSession.ActivityLogUpdateListener) listener).onEventFinished();
                break;
        }
    }
}
