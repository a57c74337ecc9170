package com.eldalix.ttm.backend.common.video.motiondetection;

import javax.annotation.Nullable;

/**
 * Result of analysing one frame: the share of pixels that differ from the background (0 to 1),
 * and optional platform data showing the difference (a debug image).
 */
public class CameraMotionDetection {

    public final float score;

    @Nullable
    public final Object data;

    public CameraMotionDetection(float score, @Nullable Object data) {
        this.score = score;
        this.data = data;
    }
}
