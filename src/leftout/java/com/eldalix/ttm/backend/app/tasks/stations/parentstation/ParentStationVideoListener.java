/*
 * Receives a parent-station video's condition, its stop and stop reason, and its flashlight state;
 * the three ObjectiveCName methods get fixed selector names under j2objc, onVideoStopped its
 * default.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.video.VideoCondition;

import javax.annotation.Nonnull;

public interface ParentStationVideoListener {
    @ObjectiveCName("onVideoCondition:")
    void onVideoCondition(@Nonnull VideoCondition videoCondition);

    void onVideoStopped();

    @ObjectiveCName("onStopReason:")
    void onStopReason(@Nonnull ParentStationStopVideoReason reason);

    @ObjectiveCName("onFlashlightState:")
    void onFlashlightState(@Nonnull ParentStationVideoFlashlightState state);
}
