/*
 * An offline-mode change task queued as GO_ONLINE. Its execute logs at fine level when enabled and
 * notifies the manager's listeners with a VideoProcessingCallback around the change future,
 * leaving completion to them.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;

class SwitchToOnlineModeTask extends ParentStationOfflineModeManager.OfflineModeChangeTask {
    public final ParentStationOfflineModeManager manager;

    public SwitchToOnlineModeTask(ParentStationOfflineModeManager manager) {
        // The same change kind as ReconnectToStationTask; only the callback's numeric argument
        // differs.
        super(OfflineModeSerialOperationQueue.InProgressChange.GO_ONLINE);
        this.manager = manager;
    }

    @Override
    public final void execute(final SettableFuture offlineModeChangeFuture) {
        if (ParentStationOfflineModeManager.LOG_LEVEL.isEnabled()) {
            ParentStationOfflineModeManager.LOGGER.fine("Switch to online mode");
        }
        // The future passes uncompleted to the manager's listener.
        manager.listeners.notifyListeners(new VideoProcessingCallback(offlineModeChangeFuture, 4), false);
    }
}
