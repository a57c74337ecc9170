package com.eldalix.ttm.backend.common.tasks.stations.receiver;

import com.eldalix.ttm.backend.common.tasks.stations.VideoScaling;
import com.eldalix.ttm.backend.common.tasks.stations.sender.ReceiverVideoState;
import com.eldalix.ttm.backend.common.video.VideoCondition;

import javax.annotation.Nonnull;

/**
 * Listeners on ReceiverStationVideo.listeners: video state, start errors, condition, scaling and
 * flashlight changes of the video received from the sender.
 */
public interface ReceiverVideoListener {

    void onVideoStateChanged(@Nonnull ReceiverVideoState state);

    void onVideoReady();

    void videoConditionDidChange(@Nonnull VideoCondition videoCondition);

    void onVideoStartError(@Nonnull StartVideoError error);

    void videoDidStop();

    void onVideoScalingChanged(@Nonnull VideoScaling videoScaling);

    void onFlashlightStateChanged(@Nonnull ReceiverStationVideoFlashlightState flashlightState);

    /**
     * Asked before the app enters picture-in-picture; only a view that shows the video full screen
     * answers true.
     */
    default boolean isFullScreenVideoVisible() {
        return false;
    }
}
