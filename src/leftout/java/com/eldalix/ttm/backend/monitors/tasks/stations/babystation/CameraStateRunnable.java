/*
 * When run, asks the station's active monitoring session to capture an event, if such a session
 * exists. The capture is tied to the current activity-log event's id, uses noise as the reason and
 * draws on the station's video cache. The callback's onComplete is then called on every path.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.video.ImmutableVideoCache;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActiveMonitoringSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogEvent;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

public final class CameraStateRunnable implements Runnable {
    public final BabyStationPhotoContext photoContext;
    /**
     * Passed unchanged as the first argument to captureEventIfDue. Nothing here fixes its type.
     */
    public final Object captureSource;
    public final CurrentActivityLogEvent event;
    public final SimpleCallback callback;

    public CameraStateRunnable(BabyStationPhotoContext babyStationPhotoContext, Object obj, CurrentActivityLogEvent currentActivityLogEvent, SimpleCallback simpleCallback) {
        this.photoContext = babyStationPhotoContext;
        this.captureSource = obj;
        this.event = currentActivityLogEvent;
        this.callback = simpleCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BabyStation babyStation = this.photoContext.station;
        ActiveMonitoringSession activeMonitoringSession = babyStation.activeMonitoringSession;
        // With no active monitoring session the capture is skipped, but the callback below still
        // runs, so whoever waits on it is always told.
        if (activeMonitoringSession != null) {
            ActivityLogEventType.CaptureEventReason reason = ActivityLogEventType.CaptureEventReason.NOISE;
            Long eventId = this.event.dbEvent.getEventId();
            ImmutableVideoCache videoCache = babyStation.videoManager.getVideoCache();
            activeMonitoringSession.captureEventIfDue(this.captureSource, reason, eventId, videoCache);
        }
        this.callback.onComplete();
    }
}
