/*
 * Lets the user set camera motion detection sensitivity for either station role. At construction
 * it reads the current sensitivity and keeps its position in sensitivities. On the baby station
 * the value comes from local settings; on the parent station it comes from the current session's
 * baby-station settings. onStart fills the noise sensitivity layout shown by the alert dialog,
 * hiding three of its four radio buttons and relabelling the last as off. OK writes
 * sensitivities[sensitivityIndex] back to the same settings, sends a snapshot, logs an analytics
 * event and passes the index on through sendResult. Cancel only dismisses. Creating or confirming
 * the dialog outside the baby or parent station throws.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.databinding.FragmentNoiseSensitivityBinding
import com.eldalix.android.ttmonitor.extensions.onSafeClick
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectionSensitivity
import com.eldalix.ttm.backend.monitors.tasks.stations.StationStateManager

class MotionDetectionSetupPopupDialogFragment : AbstractPopupDialogFragment() {

    /**
     * Looks up the sensitivityLayout view; it is first read in onStart, after onCreateDialog has
     * set the dialog content.
     */
    private val binding: FragmentNoiseSensitivityBinding by viewBinding(R.id.sensitivityLayout)

    /**
     * Position in this array is the value held in sensitivityIndex and returned through
     * sendResult, for example index 3 means OFF.
     */
    val sensitivities = arrayOf(
        CameraMotionDetectionSensitivity.HIGH,
        CameraMotionDetectionSensitivity.MEDIUM,
        CameraMotionDetectionSensitivity.LOW,
        CameraMotionDetectionSensitivity.OFF,
    )
    /**
     * Set in init from the stored sensitivity and read again when OK is tapped.
     */
    var sensitivityIndex = 0

    init {
        // On the parent station, a missing session or missing settings falls back to OFF; any
        // other app state throws, so the fragment cannot be constructed there.
        val currentSensitivity = when (StationStateManager.getInstance().appState) {
            StationStateManager.AppStationState.BabyStation ->
                Stations.BabyStation.getBabyStation().localSettings.getMotionDetectionSensitivity()
            StationStateManager.AppStationState.ParentStation ->
                Stations.ParentStation.getParentStation().multiParentStation.currentSession
                    ?.babyStationSettings?.getMotionDetectionSensitivity()
                    ?: CameraMotionDetectionSensitivity.OFF
            else -> error("Cannot setup motion detection outside BS or PS.")
        }
        // For example, a stored MEDIUM gives index 1.
        sensitivityIndex = sensitivities.indexOf(currentSensitivity)

        // The fragment is not attached yet, so the application context supplies the texts that
        // onStart copies into the layout.
        val ctx = MyApp.appContext
        titleText = ctx.getString(R.string.motion_detection_title)
        messageText = ctx.getString(R.string.motion_detection_settings_description)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog's only content is the inflated noise sensitivity layout, which has its own OK
        // and Cancel buttons, so the builder adds no buttons.
        return AlertDialog.Builder(requireActivity())
            .setView(
                requireActivity().layoutInflater.inflate(R.layout.fragment_noise_sensitivity, null)
            )
            .create()
    }

    /** The alert dialog of onCreateDialog shows the sensitivity layout; the popup layout is not used. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

    override fun onStart() {
        super.onStart()
        with (binding) {
            // Only radioButtonHigh stays visible, and it now reads as off.
            this.radioButtonVeryLow.isVisible = false
            this.radioButtonLow.isVisible = false
            this.radioButtonMedium.isVisible = false
            this.radioButtonHigh.setText(R.string.motion_detection_sensitivity_off)
            this.txtDialogTitle.text = titleText
            this.txtDialogRecommendationDescription.text = messageText
            // The sensitivity names map onto the noise layout's button ids in reverse order: HIGH
            // to radioButtonVeryLow and so on, with OFF to radioButtonHigh.
            binding.radioGroupNoiseSensitivity.check(
                when (sensitivities[sensitivityIndex]) {
                    CameraMotionDetectionSensitivity.HIGH -> R.id.radioButtonVeryLow
                    CameraMotionDetectionSensitivity.MEDIUM -> R.id.radioButtonLow
                    CameraMotionDetectionSensitivity.LOW -> R.id.radioButtonMedium
                    CameraMotionDetectionSensitivity.OFF -> R.id.radioButtonHigh
                }
            )
            this.radioGroupNoiseSensitivity
                .setOnCheckedChangeListener(SensitivityCheckedListener(this@MotionDetectionSetupPopupDialogFragment, 0))
            // OK saves whatever sensitivityIndex holds when tapped, so a radio change is saved
            // only if it updates that field.
            this.btnOk.onSafeClick {
                when (StationStateManager.getInstance().appState) {
                    // The baby station writes its own local settings; sendProvider is optional,
                    // and a null provider only skips the send.
                    StationStateManager.AppStationState.BabyStation -> Stations.BabyStation.getBabyStation().localSettings
                        .apply {
                            this.setMotionDetectionSensitivityValue(sensitivities[sensitivityIndex])
                            // The snapshot is taken after the new value is set, so it carries the
                            // chosen sensitivity.
                            this.sendProvider?.send(this.snapshot())
                        }
                    // Unlike init there is no fallback here: a null current session makes the !!
                    // throw.
                    StationStateManager.AppStationState.ParentStation -> Stations.ParentStation.getParentStation()
                        .multiParentStation.currentSession!!.babyStationSettings
                        .apply {
                            this.setMotionDetectionSensitivityValue(sensitivities[sensitivityIndex])
                            this.sendProvider?.send(this.snapshot())
                        }
                    else -> error("Cannot setup motion detection outside BS or PS.")
                }
                AnalyticsEventLogger.getInstance().logEvent(
                    "parent_motion_detection_sensitivity"
                )
                // The result is the index into sensitivities, tagged with this class's simple
                // name.
                sendResult(sensitivityIndex, MotionDetectionSetupPopupDialogFragment::class.java.simpleName)
            }
            this.btnCancel.onSafeClick {
                // Dismisses without touching the settings, so nothing chosen in the dialog is
                // kept.
                dismissPopup(delayShowingAd = false, forceCancel = false)
            }
        }
    }

    companion object {

    }
}
