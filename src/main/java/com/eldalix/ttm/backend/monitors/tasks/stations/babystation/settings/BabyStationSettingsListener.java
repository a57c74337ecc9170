package com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.types.MicSensitivityLevel;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectionSensitivity;

import javax.annotation.Nonnull;

/**
 * Observes the state changes of baby-station settings.
 */
public interface BabyStationSettingsListener
{
    /**
     * Also called from addListener right after registering, before the current mic sensitivity.
     */
    void onSettingsLoaded();

    @ObjectiveCName("onMicSensitivityChanged:")
    void onMicSensitivityChanged(@Nonnull MicSensitivityLevel level);

    @ObjectiveCName("onMicRangeChanged:")
    void onMicRangeChanged(float range);

    /**
     * The avatar chosen for the station, or the stored avatars, changed.
     */
    void onAvatarChanged();

    /**
     * The motion detection sensitivity chosen on the station changed.
     */
    default void onMotionSensitivityChanged(@Nonnull CameraMotionDetectionSensitivity sensitivity) {
    }
}
