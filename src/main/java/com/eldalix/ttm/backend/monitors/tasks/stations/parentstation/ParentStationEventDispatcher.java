package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.tasks.stations.receiver.StartVideoError;

/**
 * A merged parent station video event. Type 16 tells a video listener that the video stopped
 * because the free daily usage limit was reached.
 */
public final class ParentStationEventDispatcher implements MulticastListener.MulticastListenerCallback<ParentStationVideoListener> {

    public final int type;

    public ParentStationEventDispatcher(int type) {
        this.type = type;
    }

    @Override
    public final void call(ParentStationVideoListener listener) {
        switch (this.type) {
            case 16:
                listener.onVideoStartError(StartVideoError.FREEMIUM_DAILY_USAGE_LIMIT_EXCEEDED);
                return;
        }
    }
}
