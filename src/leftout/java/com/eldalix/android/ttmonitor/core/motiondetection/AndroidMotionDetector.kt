package com.eldalix.android.ttmonitor.core.motiondetection

import com.eldalix.ttm.backend.app.video.motiondetection.AbstractMotionDetector

/**
 * Adds nothing to AbstractMotionDetector; all behaviour comes from the backend class.
 */
class AndroidMotionDetector : AbstractMotionDetector() {
}
