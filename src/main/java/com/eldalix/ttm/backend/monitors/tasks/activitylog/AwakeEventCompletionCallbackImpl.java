package com.eldalix.ttm.backend.monitors.tasks.activitylog;

/**
 * The awake event's completion that ActiveMonitoringSession hands its listeners with the event:
 * ActivityLogRequestRunnable's kind 0, which announces the awake event (session, event) once it is
 * done or its upload timed out.
 */
public final class AwakeEventCompletionCallbackImpl extends ActivityLogRequestRunnable {
    public AwakeEventCompletionCallbackImpl(ActiveMonitoringSession session, int kind, CurrentActivityLogEvent event) {
        super(session, kind, event);
    }
}
