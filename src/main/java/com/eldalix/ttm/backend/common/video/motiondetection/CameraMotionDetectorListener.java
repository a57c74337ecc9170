package com.eldalix.ttm.backend.common.video.motiondetection;

import javax.annotation.Nonnull;

/**
 * Told by {@link CameraMotionDetector} about motion and about changes of the detector.
 */
public interface CameraMotionDetectorListener {

    /**
     * Platform data of an analysed frame, e.g. a debug image of the difference.
     */
    void onMotionData(@Nonnull Object data);

    void onMotionStateChanged(@Nonnull CameraMotionDetector.MotionState state);

    void onMotionStateReset();

    void onSensitivityChanged();

    void onDetectorStateUpdated(@Nonnull CameraMotionDetectorState state);

    void onMotionStateUpdated(@Nonnull CameraMotionDetector.MotionState state);

    void onMovementReported();

    void onActivityDetectionStateChanged();
}
