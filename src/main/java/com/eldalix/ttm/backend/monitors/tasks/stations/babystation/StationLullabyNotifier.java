/*
 * Multicast callback that reports one end-of-playback event for a lullaby player to each
 * registered StationLullabyPlayerListener.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener;

/**
 * Kind 0 reports a pause, kind 1 reports completion, and every other kind reports a stop. All of
 * them pass the player.
 */
public final class StationLullabyNotifier implements MulticastListener.MulticastListenerCallback {
    public final int kind;
    public final BabyStationLullabyPlayer player;

    public StationLullabyNotifier(BabyStationLullabyPlayer player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override // com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener.MulticastListenerCallback
    public final void call(Object obj) {
        // Every registered object must be a StationLullabyPlayerListener; any other type makes
        // this cast throw a ClassCastException before the kind is examined.
        StationLullabyPlayerListener stationLullabyPlayerListener = (StationLullabyPlayerListener) obj;
        switch (this.kind) {
            case 0:
                stationLullabyPlayerListener.onPlaybackPaused(this.player);
                return;
            case 1:
                stationLullabyPlayerListener.onPlaybackCompleted(this.player);
                return;
            // Negative kinds and any kind above 1 land here, so an unexpected kind reports a stop
            // rather than failing.
            default:
                stationLullabyPlayerListener.onPlaybackStopped(this.player);
                return;
        }
    }
}
