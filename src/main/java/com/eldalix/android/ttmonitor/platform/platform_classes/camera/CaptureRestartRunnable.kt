package com.eldalix.android.ttmonitor.platform.platform_classes.camera

import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback

/**
 * Kind 1: the capture stopped for a restart (another logical camera was asked for); it starts
 * again, and the pending switch handler hears how the switch went.
 */
class CaptureRestartRunnable(private val manager: MyCameraManager, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            else -> {
                manager.isSwitchingLogicalCamera = false
                manager.startCapture(BoolCallback { started ->
                    val handler = manager.pendingSwitchHandler
                    manager.pendingSwitchHandler = null
                    if (started) {
                        handler?.onCameraSwitchDone(manager.isFrontCamera())
                    } else {
                        handler?.onCameraSwitchError("The camera did not start.")
                    }
                })
            }
        }
    }
}
