/*
 * Adapts an ActiveMonitoringSession into a SafeListener callback whose kind picks which listener
 * method runs on each listener. Kind 0 reports the session's current event, and any other kind
 * reports the elapsed monitoring time.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class ActiveMonitoringSessionNotifier implements SafeListener.SafeListenerCallback {
    public final ActiveMonitoringSession session;
    public final int kind;

    public ActiveMonitoringSessionNotifier(ActiveMonitoringSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public void call(Object listener) {
        switch (kind) {
            case 0: {
                ActiveMonitoringSession.ActivityLogUpdateListener l = (ActiveMonitoringSession.ActivityLogUpdateListener) listener;
                l.onEventCreated(session.currentEvent);
                break;
            }
            default: {
                ActiveMonitoringSession.MonitoringTimeUpdateListener l = (ActiveMonitoringSession.MonitoringTimeUpdateListener) listener;
                // Elapsed time is computed again for each listener, so listeners can see slightly
                // different values. For example, a start of 1,000,000 ms and a clock of 1,065,000
                // ms gives 65,000 ms.
                long currentMonitoringTime = System.currentTimeMillis() - session.sessionStartTime;
                l.onMonitoringTimeUpdated(currentMonitoringTime);
                break;
            }
        }
    }
}
