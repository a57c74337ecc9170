/*
 * Callback for an ActiveMonitoringSession that turns a video preview result into an
 * AutoReconnectReason for the session's activity-log listeners. An error logs its message as a
 * warning and dispatches PREVIEW_ERROR; a success dispatches PREVIEW_SUCCESS. It sends no update
 * and leaves the current video event in place.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import javax.annotation.Nonnull;

import l.AutoReconnectReason;

public class ActiveMonitoringSession$2 implements ActivityLogVideoPreviewCallback {
    public final ActiveMonitoringSession session;

    public ActiveMonitoringSession$2(ActiveMonitoringSession activemonitoringsession) {
        session = activemonitoringsession;
    }

    @Override
    public void onError(@Nonnull Exception exception) {
        ActiveMonitoringSession.logger.warning(exception.getMessage());
        session.activityLogListeners.dispatch(AutoReconnectReason.PREVIEW_ERROR, false);
    }

    @Override
    public void onSuccess(@Nonnull ActivityLogVideoPreview activityLogVideoPreview) {
        session.activityLogListeners.dispatch(AutoReconnectReason.PREVIEW_SUCCESS, false);
    }
}
