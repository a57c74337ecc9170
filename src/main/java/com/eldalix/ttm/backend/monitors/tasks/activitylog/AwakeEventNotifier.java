/*
 * SafeListener callback that gives each update listener the event together with its own new
 * AwakeEventCompletionCallback. Each listener's onDone therefore runs the completion logic on its
 * own.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class AwakeEventNotifier implements SafeListener.SafeListenerCallback {
    public final ActiveMonitoringSession session;
    public final CurrentActivityLogEvent event;
    public final Runnable onComplete;

    /**
     * The constructor accepts only an ActivityLogRequestRunnable, while the field holds it as a
     * plain Runnable.
     */
    public AwakeEventNotifier(ActiveMonitoringSession session, CurrentActivityLogEvent event, ActivityLogRequestRunnable onComplete) {
        this.session = session;
        this.event = event;
        this.onComplete = onComplete;
    }

    @Override
    public void call(Object listener) {
        ActiveMonitoringSession.ActivityLogUpdateListener l = (ActiveMonitoringSession.ActivityLogUpdateListener) listener;
        l.onEventWithData(event, new AwakeEventCompletionCallback(session, event, onComplete));
    }
}
