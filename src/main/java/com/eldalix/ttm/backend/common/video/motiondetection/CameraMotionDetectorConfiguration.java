package com.eldalix.ttm.backend.common.video.motiondetection;

/**
 * How frames are compared for one sensitivity level.
 */
public class CameraMotionDetectorConfiguration {

    /**
     * Share of differing pixels (0 to 1) from which a frame counts as a motion frame.
     */
    public final float threshold;

    /**
     * Consecutive motion frames needed before motion is reported.
     */
    public final int requiredFrames;

    /**
     * Brightness difference (0 to 255) from which a pixel counts as differing from the background.
     */
    public final double difference;

    /**
     * Weight of each new frame when the background is updated.
     */
    public final double backgroundAlpha;

    public CameraMotionDetectorConfiguration(float threshold, int requiredFrames, double difference, double backgroundAlpha) {
        this.threshold = threshold;
        this.requiredFrames = requiredFrames;
        this.difference = difference;
        this.backgroundAlpha = backgroundAlpha;
    }
}
