package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.system.BackgroundWillSuspendNotifier;

public final class OfflineModeSuspendListener implements BackgroundWillSuspendNotifier.Listener {

    public final ParentStationOfflineModeManager$1 owner;
    public final ParentStationOfflineModeManager.OfflineModeChangeTask task;

    public OfflineModeSuspendListener(ParentStationOfflineModeManager$1 owner, ParentStationOfflineModeManager.OfflineModeChangeTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void onBackgroundSuspend() {
        // The message is logged only when logLevel is enabled.
        if (ParentStationOfflineModeManager.logLevel.isEnabled()) {
            ParentStationOfflineModeManager.logger.fine("Background task will finish, starting hard offline task..");
        }
        // When the background task is about to end, the stored task is started through the owner's
        // station callback, with null as the second argument.
        owner.this$0.stationCallback.startTask(this.task, null);
    }
}
