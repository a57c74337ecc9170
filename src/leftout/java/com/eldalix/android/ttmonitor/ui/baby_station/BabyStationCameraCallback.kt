/*
 * Runs one of two completion jobs, chosen by which public constructor built it. With a
 * BabyStationCameraManager, it clears the dimmed flag and dispatches
 * BabyStationCallbackDispatcher(13), but only while the fragment is alive. With a
 * FetchCameraInfoCallback, it maps each camera id from the fragment's camera manager to its Camera
 * in MyCameraManager.availableCameras and hands the list to that callback.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import com.eldalix.android.ttmonitor.platform.platform_classes.camera.MyCameraManager
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.common.tasks.stations.sender.Camera
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationCameraManager
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.CameraAndDisplay
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationCallbackDispatcher

class BabyStationCameraCallback
    /**
     * Private so that only the two constructors below set kind, which keeps the payload type
     * matching the cast in onDone.
     */
    private constructor(
        // 0 = camera manager callback, 1 = camera info request
        private val kind: Int,
        private val fragment: BabyStationFragment,
        private val payload: Any,
    ) : SimpleCallback {
        constructor(fragment: BabyStationFragment, fsm: BabyStationCameraManager) : this(0, fragment, fsm)
        constructor(
            callback: CameraAndDisplay.FetchCameraInfoCallback,
            fragment: BabyStationFragment,
        ) : this(1, fragment, callback)

        override fun onDone() {
            when (kind) {
                0 -> {
                    val fsm = payload as BabyStationCameraManager
                    if (fragment.isAlive()) {
                        fsm.isScreenDimmed = false
                        fsm.communicationProvider.dispatch(
                            BabyStationCallbackDispatcher(13),
                        )
                    }
                }
                else -> {
                    val callback = payload as CameraAndDisplay.FetchCameraInfoCallback
                    val mappedCameras = ArrayList<Camera>()
                    // If the camera manager or its id list is null, the callback still gets
                    // called, with an empty list.
                    fragment.cameraManager?.cameraIds?.let { ids ->
                        ids.forEach { id: String ->
                            fragment.cameraManager!!
                            // Throws NullPointerException if an id has no entry in
                            // availableCameras or its camera is null.
                            mappedCameras.add(MyCameraManager.availableCameras[id]?.camera!!)
                        }
                    }
                    callback.onCameraInfoFetched(mappedCameras)
                }
            }
        }
    }
