package com.eldalix.ttm.backend.common.video.motiondetection;

import javax.annotation.Nonnull;

/**
 * A reason that keeps the motion detector from analysing frames. Interruptions marked
 * clearedOnRestart are dropped when the camera restarts.
 */
public class CameraMotionDetectorInterruption {

    public static final CameraMotionDetectorInterruption LYING_DEVICE =
            new CameraMotionDetectorInterruption("lyingDevice", "Device is lying", false);

    public static final CameraMotionDetectorInterruption FLASHLIGHT_ACTIVE =
            new CameraMotionDetectorInterruption("flashlightActive", "Flashlight is active", false);

    public static final CameraMotionDetectorInterruption LOW_CAMERA_EXPOSURE =
            new CameraMotionDetectorInterruption("lowCameraExposure", "Low camera exposure", true);

    @Nonnull
    public final String id;

    @Nonnull
    public final String reason;

    public final boolean clearedOnRestart;

    public CameraMotionDetectorInterruption(@Nonnull String id, @Nonnull String reason, boolean clearedOnRestart) {
        this.id = id;
        this.reason = reason;
        this.clearedOnRestart = clearedOnRestart;
    }

    @Override
    public String toString() {
        return id;
    }
}
