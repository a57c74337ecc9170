/*
 * Completion step handed to update listeners through onEventWithData for a newly created event.
 * When session sync is enabled, it runs onComplete at once. Otherwise it queues the event's file
 * for upload at high priority. For an awake event it also stores a postponed task that wraps
 * onComplete with a 5000 ms delay, and attaches an upload listener to the file.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.utils.HighLowPriorityQueue;
import com.eldalix.ttm.backend.common.utils.OnceFutureTask;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import java.util.Optional;

public final class AwakeEventCompletionCallback implements SimpleCallback {
    public final ActiveMonitoringSession session;
    public final CurrentActivityLogEvent event;
    public final Runnable onComplete;

    public AwakeEventCompletionCallback(ActiveMonitoringSession session, CurrentActivityLogEvent event, Runnable onComplete) {
        this.session = session;
        this.event = event;
        this.onComplete = onComplete;
    }

    @Override
    public void onDone() {
        if (ActiveMonitoringSession.LOG_LEVEL.isDebugEnabled())
            ActiveMonitoringSession.LOGGER.fine("Awake event created DONE");
        if (!session.isSyncEnabled()) {
            // With sync disabled, the event must carry a file. A null file throws
            // IllegalStateException back to whichever listener called onDone.
            if (event.file != null) {
                if (ActiveMonitoringSession.LOG_LEVEL.isDebugEnabled())
                    ActiveMonitoringSession.LOGGER.fine("Add to queue " + event.file);
                session.fileUploadManager.enqueue(event.file, HighLowPriorityQueue.Priority.HIGH);
                // Only AWAKE events get the delayed onComplete. Other event types are queued, but
                // onComplete is not run from this method.
                if (event.dbEvent.getType() == ActivityLogEventType.AWAKE) {
                    event.postponedTask = new OnceFutureTask(onComplete,
                            5000L,
                            "currentActivityLogEvent");
                    event.postponedTask.resetDelay();
                    event.file.uploadListener = Optional.of(new AwakeEventUploadListener(event));
                }
            } else {
                throw new IllegalStateException("No file in awake event: " + event);
            }
        } else {
            onComplete.run();
        }
    }
}
