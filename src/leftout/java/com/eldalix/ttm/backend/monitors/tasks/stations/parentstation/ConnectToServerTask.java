package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Task to connect Xmpp server.
 */
class ConnectToServerTask extends ParentStationOfflineModeManager.OfflineModeChangeTask {

    /**
     * perform() returns without completing the future and passes it to the callback run on
     * manager.executor.
     */
    public final ParentStationOfflineModeManager manager;

    public ConnectToServerTask(ParentStationOfflineModeManager manager) {
        super(OfflineModeSerialOperationQueue.InProgressChange.CONNECT_TO_SERVER);
        this.manager = manager;
    }

    @Override
    public final void perform(final SettableFuture<Boolean> offlineModeChangeFuture) {
        if (ParentStationOfflineModeManager.LOGGING.isEnabled()) {
            ParentStationOfflineModeManager.LOGGER.fine("Connecting to Xmpp server");
        }
        // Logging is checked first so the message is skipped when disabled.
        manager.executor.execute(new VideoProcessingCallback(offlineModeChangeFuture, 2));
    }

}
