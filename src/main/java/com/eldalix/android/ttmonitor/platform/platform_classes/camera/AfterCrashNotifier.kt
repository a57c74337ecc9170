package com.eldalix.android.ttmonitor.platform.platform_classes.camera

import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback

/**
 * Kind 0: the cameras are loaded; the capture the caller asked for starts now, with its callback.
 */
class AfterCrashNotifier(
    private val manager: MyCameraManager,
    private val kind: Int,
    private val callback: BoolCallback?
) : SimpleCallback {
    override fun onDone() {
        when (kind) {
            else -> manager.startCapture(callback)
        }
    }
}
