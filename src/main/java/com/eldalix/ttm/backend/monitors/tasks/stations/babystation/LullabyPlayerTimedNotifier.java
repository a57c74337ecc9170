package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener;

/**
 * The type of outer depends on the entry point. apply expects a CameraAndDisplay, and
 * notifyListener expects the player and reports time as the position.
 */
public final class LullabyPlayerTimedNotifier implements MulticastListener.MulticastListenerCallback, OptionalValue.Action {
    public final Object outer;
    public final long time;

    public LullabyPlayerTimedNotifier(long time, Object outer) {
        this.outer = outer;
        this.time = time;
    }

    @Override // com.eldalix.ttm.backend.common.core.utils.OptionalValue.Action
    public final void accept(Object obj) {
        CameraAndDisplay cameraAndDisplay = (CameraAndDisplay) this.outer;
        // Restart the dimming timer only while the screen is still lit
        if (cameraAndDisplay.screenDimmed) {
            return;
        }
        // The timer is rescheduled on each apply while the screen is lit, so it restarts from this
        // time.
        cameraAndDisplay.dimTimer.start(time, 3000L, 0L);
    }

    @Override // com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener.MulticastListenerCallback
    public final void call(Object obj) {
        ((StationLullabyPlayerListener) obj).onPositionChanged((BabyStationLullabyPlayer) this.outer, this.time);
    }
}
