/*
 * Multicast callback that tells each registered StationLullabyPlayerListener, through
 * onBabyStationReady, that the baby station is ready, passing along the player held here. Each
 * object passed to call must be such a listener, or the cast throws a ClassCastException.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener;

public final class LullabyPlayerNotifier implements MulticastListener.MulticastListenerCallback {
    public final BabyStationLullabyPlayer player;

    public LullabyPlayerNotifier(BabyStationLullabyPlayer player, double value) {
        this.player = player;
    }

    @Override // com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener.MulticastListenerCallback
    public final void call(Object obj) {
        StationLullabyPlayerListener stationLullabyPlayerListener = (StationLullabyPlayerListener) obj;
        stationLullabyPlayerListener.onBabyStationReady(this.player);
    }
}
