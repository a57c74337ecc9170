/*
 * Handles a camera operation's boolean result in one of three ways, set by kind. Kind 0 reacts to
 * a camera manager becoming ready, kind 1 forwards the result and then schedules a camera start or
 * stop, and kind 2 reapplies the saved flashlight brightness before reporting success or failure
 * to a GUI camera-change callback. Only kind 2 has its own constructor, so kinds 0 and 1 are
 * passed to the primary constructor as numbers and must match the payload type.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import com.eldalix.android.ttmonitor.manager.PermissionManager
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationCameraManager
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationGuiChangeCameraCallback

class CameraStateCallback
    constructor(
        // 0 = camera manager, 1 = wrapped BoolCallback, 2 = BabyStationGuiChangeCameraCallback
        private val kind: Int,
        private val fragment: BabyStationFragment,
        private val payload: Any?,
    ) : BoolCallback {
        constructor(fragment: BabyStationFragment, callback: BabyStationGuiChangeCameraCallback) : this(2, fragment, callback)

        override fun onResult(result: Boolean) {
            when (kind) {
                0 -> {
                    val fsm = payload as BabyStationCameraManager
                    // The ready handling runs only when all three hold: the result is true, the
                    // manager is interrupted, and it has a dim timer.
                    if (result && fsm.isInterrupted && fsm.hasDimTimer) {
                        fragment.onCameraReady()
                        fragment.applyLogLevel(fsm.logLevelSetting)
                    }
                }
                1 ->
                    (payload as BoolCallback?)?.onResult(result).also {
                        // Any pending runnable is cancelled first, so only the step queued below
                        // runs next.
                        fragment.fragmentView?.removeCallbacks(fragment.pendingRunnable)
                        if (result) {
                            // Success is posted to the view's queue. Failure uses runOnUiThread,
                            // which runs immediately if already on the UI thread.
                            fragment.fragmentView?.post(BabyStationRunnable(fragment, 4))
                        } else if (fragment.isAlive()) {
                            fragment.activity?.runOnUiThread(BabyStationRunnable(fragment, 5))
                        }
                    }
                else -> {
                    val callback = payload as BabyStationGuiChangeCameraCallback
                    if (result) {
                        // Without a camera manager, the camera counts as not front-facing.
                        val isFront = fragment.cameraManager?.isFrontCamera() ?: false
                        // A front camera counts as flashlight-capable without any permission
                        // check. A back camera also needs the permission and an active camera with
                        // a flash.
                        val isFlashlightAvailable =
                            isFront ||
                                (
                                    PermissionManager.isGranted(fragment.requireContext()) &&
                                        fragment.cameraManager?.activeCamera?.hasFlash ?: false
                                )
                        val flashLogLevel = fragment.babyStationViewModel().flashlightState.value
                        // A null flashlight state skips reapplying the brightness.
                        if (isFlashlightAvailable && flashLogLevel != null && flashLogLevel.isFlashlightEnabled) {
                            fragment.applyLogLevel(flashLogLevel.lastSetBrightness)
                        }

                        fragment.cameraManager?.isFrontCamera()
                        callback.onSuccess()
                    } else {
                        callback.onFailure()
                    }
                }
            }
        }
    }
