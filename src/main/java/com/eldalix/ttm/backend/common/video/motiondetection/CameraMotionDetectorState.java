package com.eldalix.ttm.backend.common.video.motiondetection;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Snapshot of the motion detector: its sensitivity, the last motion state and the active
 * interruptions.
 */
public class CameraMotionDetectorState {

    @Nonnull
    public final CameraMotionDetectionSensitivity sensitivity;

    @Nonnull
    public final CameraMotionDetector.MotionState motionState;

    @Nonnull
    public final ImmutableList<CameraMotionDetectorInterruption> interruptions;

    public CameraMotionDetectorState(@Nonnull CameraMotionDetectionSensitivity sensitivity,
                                     @Nonnull CameraMotionDetector.MotionState motionState,
                                     @Nonnull ImmutableList<CameraMotionDetectorInterruption> interruptions) {
        this.sensitivity = sensitivity;
        this.motionState = motionState;
        this.interruptions = interruptions;
    }

    /** The detection's setting (the debug overlay's "Motion detection" status). */
    @Nonnull
    public CameraMotionDetectionSensitivity getStatus() {
        return sensitivity;
    }

    /** The last motion state (the debug overlay's "state"). */
    @Nonnull
    public CameraMotionDetector.MotionState getState() {
        return motionState;
    }
}
