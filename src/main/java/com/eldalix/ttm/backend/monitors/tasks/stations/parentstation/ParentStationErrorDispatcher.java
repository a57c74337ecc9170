/*
 * Wraps one ParentStationError so that a listener collection can deliver it. call casts each
 * listener according to kind and hands the error to the matching error callback.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class ParentStationErrorDispatcher implements SafeListener.SafeListenerCallback, MulticastListener.MulticastListenerCallback {
    // Selects which listener type receives the error.
    public final int kind;
    public final ParentStationError error;

    @Override
    public final void call(Object obj) {
        switch (kind) {
            case 0:
                ((ParentStationErrorManager.ParentStationErrorManagerListener) obj).onError(error);
                return;
            default:
                ((ParentStationStateProxy.UpdateListener) obj).onStateErrorChanged(error);
                return;
        }
    }

    public ParentStationErrorDispatcher(ParentStationError error, int kind) {
        this.kind = kind;
        this.error = error;
    }
}
