/*
 * An Android motion detector that inherits everything from AbstractMotionDetector.
 */
package com.eldalix.android.ttmonitor.core.motiondetection

import com.eldalix.ttm.backend.common.video.motiondetection.AbstractMotionDetector

class AndroidMotionDetector : AbstractMotionDetector() {
}
