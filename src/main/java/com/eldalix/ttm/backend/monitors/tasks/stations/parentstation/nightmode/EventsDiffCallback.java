package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.utils.ArrayDiff;

/**
 * A merged latest events diff. Type 0 (a new event from night mode) and type 1 (a new list of
 * latest events) tell a latest events listener the whole list and what was added and removed.
 */
public final class EventsDiffCallback implements MulticastListener.MulticastListenerCallback<NightModeLatestEvents.Listener> {

    public final ArrayDiff.Result result;

    public final int type;

    public EventsDiffCallback(ArrayDiff.Result result, int type) {
        this.result = result;
        this.type = type;
    }

    @Override
    public final void call(NightModeLatestEvents.Listener listener) {
        switch (this.type) {
            case 0:
            case 1:
                listener.onEventsUpdated(result.all, result.added, result.removed);
                return;
        }
    }
}
