package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Code 0 starts soft offline mode on an offline-mode listener with argument as its future; any
 * other code adds argument as an error to ParentStationErrorManager.
 */
public final class DeferredCallTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public DeferredCallTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {

        switch (kind) {
            case 0:
                ((ParentStationOfflineModeManager.OfflineModeListener) target).onGoSoftOffline((SettableFuture) argument);
                break;
            default:
                ((ParentStationErrorManager) target).addError((ParentStationError) argument);
                break;
        }
    }
}
