package com.eldalix.ttm.backend.common.video.motiondetection;

import javax.annotation.Nullable;

/**
 * Motion detection levels chosen in the settings. OFF has no configuration.
 */
public enum CameraMotionDetectionSensitivity {

    OFF(null),

    LOW(new CameraMotionDetectorConfiguration(0.05f, 3, 40, 0.1)),

    MEDIUM(new CameraMotionDetectorConfiguration(0.02f, 3, 30, 0.1)),

    HIGH(new CameraMotionDetectorConfiguration(0.008f, 2, 20, 0.1));

    @Nullable
    private final CameraMotionDetectorConfiguration configuration;

    CameraMotionDetectionSensitivity(@Nullable CameraMotionDetectorConfiguration configuration) {
        this.configuration = configuration;
    }

    @Nullable
    public CameraMotionDetectorConfiguration getConfiguration() {
        return configuration;
    }
}
