package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

/**
 * Completes a lullaby stop once the baby station answered the stop request (or failed to): the
 * player (target) goes from STOPPING to STOPPED and its listeners hear the stop.
 */
public final class VideoHardwareStartCallback implements SimpleCallback {

    public final ParentStationLullabyPlayerController target;

    public VideoHardwareStartCallback(ParentStationLullabyPlayerController target) {
        this.target = target;
    }

    @Override
    public final void onDone() {
        final ParentStationLullabyPlayerController player = this.target;
        player.playbackState = ParentStationLullabyPlayerController.PlaybackState.STOPPED;
        player.listeners.dispatch(l -> l.onPlaybackStopped(player));
    }
}
