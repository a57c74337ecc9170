/*
 * Completion callback keyed by an integer mode. No branch of onDone changes state, calls other
 * code or throws, so it can be passed wherever a SimpleCallback is required with no side effects.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;

public final class StateLogCallback implements SimpleCallback {
    public final int mode;

    public StateLogCallback(int mode) {
        this.mode = mode;
    }

    @Override // com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
    public final void onDone() {
        int i = this.mode;
        // Modes 0 and 1 do nothing; the others only touch the log level
        if (i == 0 || i == 1) {
            return;
        }
        if (i != 2) {
            LogLevel logLevel = BabyStation.LOG_LEVEL;
        } else {
            LogLevel logLevel2 = BabyStation.LOG_LEVEL;
        }
    }
}
