/*
 * Gives camera motion detectors defaults: detectMotion reports zero motion and no image for any
 * frame and configuration, and reset does nothing, so subclasses override only what they
 * implement.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.motiondetection

import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetection
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorConfiguration
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorPlatformInbound

abstract class AbstractCameraMotionDetector : CameraMotionDetectorPlatformInbound {

    override fun detectMotion(videoFrame: Any, configuration: CameraMotionDetectorConfiguration): CameraMotionDetection
    {
        return CameraMotionDetection(0f, null)
    }

    override fun reset() {

    }
}
