package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

/**
 * Mode 0 broadcasts with notifier kind 4 and every other mode with kind 5. Both kinds make each
 * listener receive onPlaybackStopped.
 */
public final class LullabyPlayCallback implements SimpleCallback {
    public final int mode;
    public final BabyStationLullabyPlayer player;

    public LullabyPlayCallback(BabyStationLullabyPlayer babyStationLullabyPlayer, int i) {
        this.mode = i;
        this.player = babyStationLullabyPlayer;
    }

    @Override // com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
    public final void onDone() {
        int i = this.mode;
        BabyStationLullabyPlayer babyStationLullabyPlayer = this.player;
        switch (i) {
            case 0: {
                int value = BabyStationLullabyPlayer.DEFAULT_VALUE;
                // DEFAULT_VALUE is only read. The broadcast is the whole effect.
                babyStationLullabyPlayer.listeners.dispatch(new LullabyPlayerStateNotifier(babyStationLullabyPlayer, 4));
                return;
            }
            default: {
                int value = BabyStationLullabyPlayer.DEFAULT_VALUE;
                babyStationLullabyPlayer.listeners.dispatch(new LullabyPlayerStateNotifier(babyStationLullabyPlayer, 5));
                return;
            }
        }
    }
}
