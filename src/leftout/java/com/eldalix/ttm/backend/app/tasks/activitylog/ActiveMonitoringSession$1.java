/*
 * Callback for one ActiveMonitoringSession that reports how a video preview turned out. It
 * dispatches a PreviewErrorAction or a PreviewReadyAction to the session's activity-log listeners,
 * sends the parent an update when the preview is ready, and releases the session's current video
 * event in both cases.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import a.PreviewReadyAction;

import i0.PreviewErrorAction;

import javax.annotation.Nonnull;

public class ActiveMonitoringSession$1 implements ActivityLogVideoPreviewCallback {
    public final ActiveMonitoringSession session;

    public ActiveMonitoringSession$1(ActiveMonitoringSession activemonitoringsession) {
        session = activemonitoringsession;
    }

    @Override
    public void onError(@Nonnull Exception exception) {
        session.activityLogListeners.dispatch(new PreviewErrorAction(exception, 1), false);
        // Releasing sets currentVideoEvent to null. A later captureManualVideo then finds no video
        // and reports "Manual video failed" instead of stopping a recorder.
        ActiveMonitoringSession.releaseVideo(session);
    }

    @Override
    public void onSuccess(@Nonnull ActivityLogVideoPreview activityLogVideoPreview) {
        session.activityLogListeners.dispatch(new PreviewReadyAction(activityLogVideoPreview, 0), false);
        session.sendUpdate(activityLogVideoPreview.event.protoEvent, null, null);
        ActiveMonitoringSession.releaseVideo(session);
    }
}
