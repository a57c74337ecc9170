/*
 * Runs one fragment camera or UI step, picked by the step number. Most steps re-check isAlive and
 * stopping because the runnable may run after the fragment has been torn down. Step 1 builds the
 * callbacks for attaching the camera, step 6 draws the camera-off overlay, and the other steps
 * reset, start, restart or stop the camera.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import android.view.View
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.manager.PermissionManager
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.common.tasks.pairing.PairingCallback

class BabyStationRunnable(
    private val fragment: BabyStationFragment,
    private val step: Int,
) : Runnable {
    override fun run() {
        when (step) {
            0 -> if (fragment.isAlive()) fragment.resetPreview(null)
            1 -> {
                // Attaching is skipped when the fragment is gone, is stopping, or lacks the
                // permission.
                if (!fragment.isAlive() || fragment.stopping) return
                if (!PermissionManager.isGranted(fragment.requireContext())) return
                val cameraManager = fragment.babyStationViewModel().requireCameraFsmManager().cameraAndDisplay.cameraManager
                // Both callbacks are built before the id check, so the same pair is used whether
                // the camera is attached now or later through PairingCallback.
                val callback = BabyStationCameraCallback(fragment, cameraManager)
                val stateCallback = CameraStateCallback(0, fragment, cameraManager)
                val cameraId = cameraManager.cameraId
                if (cameraId != null) {
                    fragment.attachCamera(cameraId, callback, stateCallback)
                } else {
                    // No camera id yet: defer attaching until the camera is ready
                    fragment.runOnCameraReady(PairingCallback(fragment, cameraManager, callback, stateCallback, 3))
                }
            }
            2 -> fragment.restartCamera()
            // Unlike step 4 and the default branch, this step does not check isAlive.
            3 -> if (!fragment.stopping) fragment.startCamera()
            4 -> if (!fragment.stopping && fragment.isAlive()) fragment.startCamera()
            5 -> fragment.stopCamera()
            // Shows the camera-off overlay
            6 -> {
                if (!PermissionManager.isGranted(fragment.requireContext())) return
                // Step 6 leaves only the sleeping text visible and hides the video, progress,
                // loading and controls views.
                fragment.resetCameraUi()
                val binding = fragment.binding()
                binding.sleepingText.visibility = View.VISIBLE
                binding.videoView.visibility = View.GONE
                binding.progressBar.visibility = View.GONE
                binding.loadingText.visibility = View.GONE
                binding.controlsOverlay.visibility = View.GONE
                binding.sleepingText.setText(R.string.camera_sleeping_text)

                val isPowerSaving = AndroidUtils.isPowerSaving(fragment.context)
                // The preview image is hidden only when power saving is on and camera preview is
                // not allowed. For example, with power saving off, the camera-off image is shown.
                if (!isPowerSaving || AndroidUtils.isCameraPreviewAllowed()) {
                    binding.previewImage.visibility = View.VISIBLE
                    binding.previewImage.setImageResource(R.drawable.bs_monitor_preview_camera_off)
                } else {
                    binding.previewImage.visibility = View.GONE
                }
            }
            else -> if (fragment.isAlive() && !fragment.stopping) fragment.startCamera()
        }
    }
}
