/*
 * Carries a lullaby player controller and an event code to each StationLullabyPlayerListener that
 * a multicast listener holds. The kind, fixed at construction, picks which callback runs, and
 * several codes lead to the same callback. The controller itself is passed as the argument, so
 * listeners receive the player they are being told about.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener;

public final class ParentStationLullabyDispatcher implements MulticastListener.MulticastListenerCallback {
    // Selects which listener event is fired.
    public final int kind;
    public final ParentStationLullabyPlayerController controller;

    @Override
    public final void call(Object obj) {
        switch (kind) {
            case 0:
                ((StationLullabyPlayerListener) obj).onPlaybackStarted(controller);
                return;
            case 1:
                ((StationLullabyPlayerListener) obj).onPlaybackStarted(controller);
                return;
            case 2:
                ((StationLullabyPlayerListener) obj).onPlaybackPaused(controller);
                return;
            case 3:
                ((StationLullabyPlayerListener) obj).onPlaybackStopped(controller);
                return;
            case 4:
                ((StationLullabyPlayerListener) obj).onPlaybackStarted(controller);
                return;
            case 5:
                ((StationLullabyPlayerListener) obj).onPlaybackStarted(controller);
                return;
            case 6:
                ((StationLullabyPlayerListener) obj).onParentStationReady(controller);
                return;
            case 7:
                ((StationLullabyPlayerListener) obj).onPlaybackStarted(controller);
                return;
            case 8:
                ((StationLullabyPlayerListener) obj).onPlaybackCompleted(controller);
                return;
            case 9:
                ((StationLullabyPlayerListener) obj).onPlaybackStopped(controller);
                return;
            // Reached by 10 and any unlisted code, for example the code ParentStationLullabyTask
            // sends when playback reaches its maximum time.
            default:
                ((StationLullabyPlayerListener) obj).onPlaybackStopped(controller);
                return;
        }
    }

    public ParentStationLullabyDispatcher(ParentStationLullabyPlayerController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }
}
