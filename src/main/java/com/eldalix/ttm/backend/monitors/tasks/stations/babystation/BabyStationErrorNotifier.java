/*
 * Delivers a stored exception to a baby station listener. Kind 0 and every other kind take
 * separate branches, but both end in the same onError call.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class BabyStationErrorNotifier implements SafeListener.SafeListenerCallback {

    // Selects which of the bundled actions this instance runs.
    public final int kind;

    public final Exception error;

    public BabyStationErrorNotifier(int k, Exception e) {
        kind = k;
        error = e;
    }

    @Override
    public void call(Object l) {
        // The argument must be a BabyStationListener in both branches, or the cast throws
        // ClassCastException.
        switch(kind) {
            case 0:
                notifyError((BabyStationListener)l, error);
                break;
            default:
                notifyMonitoringFailed((BabyStationListener)l, error);
                break;
        }

    }

    private static void notifyError(BabyStationListener it, Exception e) {
        it.onError(e);
    }

    private static void notifyMonitoringFailed(BabyStationListener it, Exception e) {
        it.onError(e);
    }
}
