package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Task to connect Xmpp server.
 */
class ConnectToServerTask extends ParentStationOfflineModeManager.OfflineModeChangeTask {

    /**
     * execute() returns without completing the future and passes it to the manager's listener,
     * which completes it.
     */
    public final ParentStationOfflineModeManager manager;

    public ConnectToServerTask(ParentStationOfflineModeManager manager) {
        super(OfflineModeSerialOperationQueue.InProgressChange.CONNECT_TO_SERVER);
        this.manager = manager;
    }

    @Override
    public final void execute(final SettableFuture offlineModeChangeFuture) {
        if (ParentStationOfflineModeManager.LOG_LEVEL.isEnabled()) {
            ParentStationOfflineModeManager.LOGGER.fine("Connecting to Xmpp server");
        }
        // Logging is checked first so the message is skipped when disabled.
        manager.listeners.notifyListeners(new VideoProcessingCallback(offlineModeChangeFuture, 2), false);
    }

}
