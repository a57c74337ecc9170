package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Code 0 starts offline mode on ParentStation$1 with argument as its future; any other code
 * reports argument as an error to ParentStationErrorManager.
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
                ParentStation$1 p = (ParentStation$1) t;
                p.startOfflineMode((SettableFuture) argument, false);
                break;
            default:
                ParentStationErrorManager p2 = (ParentStationErrorManager) t;
                p2.onError((ParentStationError) argument);
                break;
        }
    }
}
