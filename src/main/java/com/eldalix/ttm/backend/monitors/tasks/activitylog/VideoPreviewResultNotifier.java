package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

/**
 * Tells ActiveMonitoringSession's listeners how sendVideoPreview's preview ended (kind 1 made, 0
 * failed): either way the event is finished, as ActivityLogListenerNotifier tells them.
 */
public final class VideoPreviewResultNotifier implements SafeListener.SafeListenerCallback {
    public final int kind;

    public VideoPreviewResultNotifier(int kind) {
        this.kind = kind;
    }

    @Override
    public void call(Object listener) {
        new ActivityLogListenerNotifier(kind).call(listener);
    }
}
