package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

import javax.annotation.Nullable;

/**
 * Kind 0: setMonitoringState's notify. Once a transition's work is done, the station's listeners
 * hear its monitoring state, then the caller's callback runs, then the state listeners hear it.
 */
public final class MonitoringStateCallback implements SimpleCallback {
    public final BabyStation station;
    @Nullable
    public final SimpleCallback callback;
    public final int kind;

    public MonitoringStateCallback(BabyStation station, @Nullable SimpleCallback callback, int kind) {
        this.station = station;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onDone() {
        switch (kind) {
            default:
                station.babyStationListeners.notifyListeners(l -> l.onConnectionsStateChanged(station.monitoringState));
                if (callback != null) {
                    callback.onDone();
                }
                station.stateListeners.dispatch(l -> l.onStateChanged(station.monitoringState));
        }
    }
}
