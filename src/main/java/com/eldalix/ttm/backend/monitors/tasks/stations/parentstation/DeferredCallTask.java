package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Code 0 starts soft offline mode on an offline-mode listener with argument as its future; any
 * other code adds argument as an error to ParentStationErrorManager.
 */
public final class DeferredCallTask implements Runnable {
    public final Object t;
    public final int self;
    public final Object argument;

    public DeferredCallTask(Object t, int self, Object argument) {
        this.self = self;
        this.t = t;
        this.argument = argument;
    }

    @Override
    public void run() {

        switch (self) {
            case 0:
                ParentStationOfflineModeManager.OfflineModeListener p = (ParentStationOfflineModeManager.OfflineModeListener) t;
                p.onGoSoftOffline((SettableFuture) argument);
                break;
            default:
                ParentStationErrorManager p2 = (ParentStationErrorManager) t;
                p2.addError((ParentStationError) argument);
                break;
        }
    }
}
