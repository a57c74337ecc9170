/*
 * An offline-mode change task queued as a GO_ONLINE change. When executed, it logs at fine level
 * if enabled, then passes a VideoProcessingCallback wrapping the change future to the manager's
 * listeners. Completing the future is left to them.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;

class ReconnectToStationTask extends ParentStationOfflineModeManager.OfflineModeChangeTask {

    public final ParentStationOfflineModeManager manager;

    public ReconnectToStationTask(ParentStationOfflineModeManager manager) {
        // This shares the GO_ONLINE change kind with SwitchToOnlineModeTask; the two differ only
        // in the value handed to VideoProcessingCallback.
        super(OfflineModeSerialOperationQueue.InProgressChange.GO_ONLINE);
        this.manager = manager;
    }

    @Override
    public final void execute(final SettableFuture offlineModeChangeFuture) {
        if (ParentStationOfflineModeManager.LOG_LEVEL.isEnabled()) {
            ParentStationOfflineModeManager.LOGGER.fine("Reconnecting to station");
        }
        // The future is not completed here and is handed to the manager's listener.
        manager.listeners.notifyListeners(new VideoProcessingCallback(offlineModeChangeFuture, 3), false);
    }

}
