package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayer;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener;

/**
 * A merged audio listener callback. Type 2 tells a lullaby player listener the playback position
 * (time, ms) of the player (target).
 */
public final class AudioCallbackDispatcher implements MulticastListener.MulticastListenerCallback<StationLullabyPlayerListener> {

    public final Object target;

    public final long time;

    public final int type;

    public AudioCallbackDispatcher(Object target, long time, int type) {
        this.target = target;
        this.time = time;
        this.type = type;
    }

    @Override
    public final void call(StationLullabyPlayerListener listener) {
        switch (this.type) {
            case 2:
                listener.onPositionChanged((StationLullabyPlayer) this.target, this.time);
                return;
        }
    }
}
