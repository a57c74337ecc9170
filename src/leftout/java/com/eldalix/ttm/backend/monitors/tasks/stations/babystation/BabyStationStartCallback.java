/*
 * SimpleCallback whose completion step depends on the mode chosen at construction. Mode 0
 * announces the station's current state to both listener sets and runs the wrapped callback
 * between the two notifications. Any other mode stops the independent run if it is active and
 * otherwise completes the wrapped callback directly.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;

public final class BabyStationStartCallback implements SimpleCallback {
    public final int mode;
    public final BabyStation station;
    public final SimpleCallback callback;

    public BabyStationStartCallback(BabyStation babyStation, SimpleCallback simpleCallback, int i) {
        this.mode = i;
        this.station = babyStation;
        this.callback = simpleCallback;
    }

    private void lambda$run$0(SimpleCallback simpleCallback) {
        LogLevel logLevel = BabyStation.LOG_LEVEL;
        this.station.babyStationListeners.notifyListeners(new BabyStationNotifier(this.station, 3));
        // The wrapped callback may be null in this mode; both listener notifications happen either
        // way.
        if (simpleCallback != null) {
            simpleCallback.onDone();
        }
        this.station.stateListeners.dispatch(new BabyStationNotifier(this.station, 4));
    }

    private void lambda$run$1(SimpleCallback simpleCallback) {
        BabyStationIndependentRun babyStationIndependentRun = this.station.independentRun;
        // Here the wrapped callback must be non-null: it is either passed to stop or called
        // directly, so exactly one of the two paths receives it.
        if (babyStationIndependentRun.running) {
            babyStationIndependentRun.stop(false, simpleCallback);
        } else {
            simpleCallback.onDone();
        }
    }

    @Override // com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
    public final void onDone() {
        switch (this.mode) {
            case 0:
                lambda$run$0(this.callback);
                return;
            default:
                lambda$run$1(this.callback);
                return;
        }
    }
}
