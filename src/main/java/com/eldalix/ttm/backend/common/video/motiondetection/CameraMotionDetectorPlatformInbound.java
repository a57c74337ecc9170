package com.eldalix.ttm.backend.common.video.motiondetection;

import javax.annotation.Nonnull;

/**
 * Compares video frames with a background kept by the implementation.
 */
public interface CameraMotionDetectorPlatformInbound {

    @Nonnull
    CameraMotionDetection detectMotion(@Nonnull Object videoFrame, @Nonnull CameraMotionDetectorConfiguration configuration);

    /**
     * The next frame starts a new background.
     */
    void reset();
}
