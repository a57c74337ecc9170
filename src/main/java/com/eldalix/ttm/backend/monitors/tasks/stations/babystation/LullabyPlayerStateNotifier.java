/*
 * Carries a player and a kind for two uses. As a multicast callback, it tells each lullaby
 * listener about the player. As an optional-value action, it sends the player's current state
 * through a communication provider to everyone that provider messages. Kinds 1, 2 and 3 report a
 * state change; every other kind, including 0, reports a playback stop. The kind has no effect on
 * the action path.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener;

public final class LullabyPlayerStateNotifier implements OptionalValue.Action, MulticastListener.MulticastListenerCallback {
    public final int kind;
    public final BabyStationLullabyPlayer player;

    public LullabyPlayerStateNotifier(BabyStationLullabyPlayer player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override // com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener.MulticastListenerCallback
    public final void call(Object obj) {
        // Each registered object must be a StationLullabyPlayerListener, or this cast throws
        // before any kind is checked.
        StationLullabyPlayerListener stationLullabyPlayerListener = (StationLullabyPlayerListener) obj;
        switch (this.kind) {
            case 1:
                stationLullabyPlayerListener.onPlayerStateChanged(this.player);
                return;
            case 2:
                stationLullabyPlayerListener.onPlayerStateChanged(this.player);
                return;
            case 3:
                stationLullabyPlayerListener.onPlayerStateChanged(this.player);
                return;
            case 4:
                stationLullabyPlayerListener.onPlaybackStopped(this.player);
                return;
            default:
                stationLullabyPlayerListener.onPlaybackStopped(this.player);
                return;
        }
    }

    @Override // com.eldalix.ttm.backend.common.core.utils.OptionalValue.Action
    public final void accept(Object obj) {
        BabyStationCommunicationProvider babyStationCommunicationProvider = (BabyStationCommunicationProvider) obj;
        // The state is read when accept runs, so the message carries the player's state at that
        // moment, not when the notifier was built.
        babyStationCommunicationProvider.sendMessageToAll(new MonitorsMessages.LullabyPlayerStateMessage(this.player.getState()));
    }
}
