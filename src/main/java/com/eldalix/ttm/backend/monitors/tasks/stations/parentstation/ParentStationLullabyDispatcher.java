package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener;

/**
 * Kinds 0, 1, 4, 5 and 7 all fire onPlaybackStarted, while 3, 9 and any unlisted kind fire
 * onPlaybackStopped. Kind 2 fires paused, 6 ready and 8 completed. Every event receives the same
 * controller.
 */
public final class ParentStationLullabyDispatcher implements MulticastListener.MulticastListenerCallback {
    // Selects which listener event is fired.
    public final int kind;
    public final ParentStationLullabyPlayerController param;

    @Override
    public final void call(Object obj) {
        int i = this.kind;
        ParentStationLullabyPlayerController parentStationLullabyPlayerController = this.param;
        switch (i) {
            case 0:
                ((StationLullabyPlayerListener) obj).onPlaybackStarted(parentStationLullabyPlayerController);
                return;
            case 1:
                ((StationLullabyPlayerListener) obj).onPlaybackStarted(parentStationLullabyPlayerController);
                return;
            case 2:
                ((StationLullabyPlayerListener) obj).onPlaybackPaused(parentStationLullabyPlayerController);
                return;
            case 3:
                ((StationLullabyPlayerListener) obj).onPlaybackStopped(parentStationLullabyPlayerController);
                return;
            case 4:
                ((StationLullabyPlayerListener) obj).onPlaybackStarted(parentStationLullabyPlayerController);
                return;
            case 5:
                ((StationLullabyPlayerListener) obj).onPlaybackStarted(parentStationLullabyPlayerController);
                return;
            case 6:
                ((StationLullabyPlayerListener) obj).onParentStationReady(parentStationLullabyPlayerController);
                return;
            case 7:
                ((StationLullabyPlayerListener) obj).onPlaybackStarted(parentStationLullabyPlayerController);
                return;
            case 8:
                ((StationLullabyPlayerListener) obj).onPlaybackCompleted(parentStationLullabyPlayerController);
                return;
            case 9:
                ((StationLullabyPlayerListener) obj).onPlaybackStopped(parentStationLullabyPlayerController);
                return;
            // Covers kind 10, which the lullaby task sends after playback reaches its maximum
            // time.
            default:
                ((StationLullabyPlayerListener) obj).onPlaybackStopped(parentStationLullabyPlayerController);
                return;
        }
    }

    public ParentStationLullabyDispatcher(ParentStationLullabyPlayerController parentStationLullabyPlayerController, int kind) {
        this.kind = kind;
        this.param = parentStationLullabyPlayerController;
    }
}
