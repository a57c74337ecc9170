package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.system.BackgroundWillSuspendNotifier;

public final class OfflineModeSuspendListener implements BackgroundWillSuspendNotifier.Listener {

    public final ParentStationOfflineModeManager owner;
    public final ParentStationOfflineModeManager.OfflineModeChangeTask task;

    public OfflineModeSuspendListener(ParentStationOfflineModeManager owner, ParentStationOfflineModeManager.OfflineModeChangeTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void onWillSuspend() {
        // The message is logged only when logLevel is enabled.
        if (ParentStationOfflineModeManager.LOG_LEVEL.isEnabled()) {
            ParentStationOfflineModeManager.LOGGER.fine("Background task will finish, starting hard offline task..");
        }
        // When the background task is about to end, the stored task is queued on the owner's
        // queue, with no error callback.
        owner.operationQueue.enqueue(this.task, null);
    }
}
