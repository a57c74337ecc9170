/*
 * Offline-mode queue task for the change given to its constructor. When run, it logs "Reconnecting
 * to station" at verbose level and hands the operation future to the manager's listeners in an
 * OfflineModeListenerCall with code 3. It never completes the future itself.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;

import actions.OfflineModeListenerCall;

public class ParentStationOfflineModeManager$3 extends ParentStationOfflineModeManager.OfflineModeChangeTask {

    public final ParentStationOfflineModeManager manager;

    public ParentStationOfflineModeManager$3(final ParentStationOfflineModeManager manager,
            final OfflineModeSerialOperationQueue.InProgressChange inProgressChange) {
        super(inProgressChange);
        this.manager = manager;
    }

    @Override
    public void execute(final SettableFuture operation) {

        if (ParentStationOfflineModeManager.LOG_LEVEL.isVerbose()) ParentStationOfflineModeManager.LOGGER.fine("Reconnecting to station");
        manager.listeners.notifyListeners(new OfflineModeListenerCall(operation, 3), false);
    }
}
