/*
 * Click listener shared by two dialog fragments, picked by kind. Kind 0 launches the dim screen
 * fragment's user-interaction handling. Any other kind stops the night light: it turns the light
 * off, resumes the camera, posts CameraAndDisplayAction with code 0, resets the stored flashlight
 * state and logs an analytics event. The fragment cast throws ClassCastException if kind and
 * fragment type do not match.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import android.view.View
import com.eldalix.android.ttmonitor.extensions.launchInFragment
import com.eldalix.android.ttmonitor.helpers.FlashlightState
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.CameraAndDisplayAction

class DialogClickListener(
    private val fragment: BaseDialogFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val dimFragment = fragment as DimScreenFragment
                dimFragment.launchInFragment(dimFragment.handleUserInteraction())
            }
            else -> {
                val flashDialog = fragment as DisplayFlashlightDialogFragment
                flashDialog.updateNightLight(false, false)
                val cameraAndDisplay = flashDialog.viewModel.value
                    .requireCameraFsmManager()
                    .cameraAndDisplay
                cameraAndDisplay.onCameraResumed()
                // The action is posted through the communication provider, so it runs after
                // onCameraResumed has already returned.
                cameraAndDisplay.communicationProvider.post(CameraAndDisplayAction(cameraAndDisplay, 0))
                // Reset the stored flashlight state to off with full brightness
                flashDialog.viewModel.value.flashlightState.value =
                    FlashlightState(
                        isFlashlightEnabled = false,
                        lastSetBrightness = 1f,
                    )
                // The event is logged only after the light, camera and stored state have all been
                // updated.
                AnalyticsEventLogger.instance().logEvent("feature_night_light_stopped_bs")
            }
        }
    }
}
