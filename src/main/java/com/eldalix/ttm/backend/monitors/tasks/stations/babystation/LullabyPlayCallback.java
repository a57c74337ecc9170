/*
 * Completion callback for a lullaby player that dispatches a state notifier to the player's
 * listeners. Mode 0 uses notifier kind 4 and any other mode kind 5. In LullabyPlayerStateNotifier,
 * both of those kinds end in onPlaybackStopped.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

public final class LullabyPlayCallback implements SimpleCallback {
    public final int mode;
    public final BabyStationLullabyPlayer player;

    public LullabyPlayCallback(BabyStationLullabyPlayer player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override // com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
    public final void onDone() {
        switch (mode) {
            case 0:
                player.listeners.dispatch(new LullabyPlayerStateNotifier(player, 4));
                return;
            default:
                player.listeners.dispatch(new LullabyPlayerStateNotifier(player, 5));
                return;
        }
    }
}
