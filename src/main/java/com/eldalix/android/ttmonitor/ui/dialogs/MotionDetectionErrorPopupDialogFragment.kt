/*
 * Shows a popup explaining why motion detection stopped. One of two companion factories first
 * turns a camera interruption or a reported detector problem into the local reason enum and stores
 * it in the arguments Bundle. onStart reads those arguments back and picks the title from a
 * baby-station flag, which createForProblem sets to true and createForInterruption sets to false.
 * It picks the message from the reason. The fragment must be built through a factory, since
 * onStart calls requireArguments, which throws when no arguments are set.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.os.Bundle
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import android.view.View
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorInterruption
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxy.MotionDetectorProblem
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxy.MotionDetectorProblem.MotionDetectorProblemType
import java.io.Serializable

class MotionDetectionErrorPopupDialogFragment : AbstractPopupDialogFragment() {

    /**
     * Serializable so a value can be stored in the arguments Bundle with putSerializable and read
     * back in onStart.
     */
    enum class MotionDetectionErrorReason : Serializable {
        DEVICE_LYING,
        FLASHLIGHT,
        LOW_LIGHT,
        UNKNOWN
    }

    /**
     * Runs at construction, before the fragment is attached, so the button text comes from the
     * application context rather than requireContext; the click listener only dismisses the popup.
     */
    init {
        negativeButtonText = MyApp.appContext.getString(R.string.button_ok)
        showButtons = false
        iconRes = R.drawable.img_motion_error
        actionListener = View.OnClickListener { dismiss() }
        isCancelable = true
    }

    override fun onStart() {
        // The cast throws if the reason argument is absent, so only fragments made by the
        // factories below can start.
        val errorReason = requireArguments().getSerializable(ARGUMENT_DETECTION_ERROR_REASON) as MotionDetectionErrorReason
        val isOnBabyStation = requireArguments().getBoolean(ARGUMENT_DETECTION_ON_BABY_STATION)
        // Falls back to 100 when no code was stored, which is always the case for
        // createForInterruption, so an UNKNOWN interruption shows 100.
        val errorCode = requireArguments().getInt(ARGUMENT_DETECTION_ERROR_CODE, 100)
        titleText = if (isOnBabyStation) {
            MyApp.appContext.getString(R.string.motion_detection_error_bs_title)
        } else {
            MyApp.appContext.getString(R.string.motion_detection_error_dialog_title)
        }
        // Exhaustive over the enum; only UNKNOWN formats a value into its string, the error code
        // as text.
        messageText = when (errorReason) {
            MotionDetectionErrorReason.DEVICE_LYING -> requireContext().getString(R.string.motion_detection_error_device_lying)
            MotionDetectionErrorReason.FLASHLIGHT -> requireContext().getString(R.string.motion_detection_error_flashlight)
            MotionDetectionErrorReason.LOW_LIGHT -> requireContext().getString(R.string.motion_detection_error_low_visibility)
            MotionDetectionErrorReason.UNKNOWN -> requireContext().getString(R.string.motion_detection_error_unkown, errorCode.toString())
        }

        // The title and message are assigned before super.onStart() so the base class runs with
        // the new values.
        super.onStart()
    }

    companion object {
        private const val ARGUMENT_DETECTION_ERROR_REASON = "detection_error_reason"
        private const val ARGUMENT_DETECTION_ERROR_CODE = "detection_error_code"
        private const val ARGUMENT_DETECTION_ON_BABY_STATION = "detection_on_baby_station"

        /**
         * Three interruption kinds get their own reason and every other value becomes UNKNOWN; no
         * error code is stored, and the baby-station flag is false.
         */
        fun createForInterruption(reason: CameraMotionDetectorInterruption): MotionDetectionErrorPopupDialogFragment {
            val errorReason = when (reason) {
                CameraMotionDetectorInterruption.FLASHLIGHT_ACTIVE -> MotionDetectionErrorReason.FLASHLIGHT
                CameraMotionDetectorInterruption.LYING_DEVICE -> MotionDetectionErrorReason.DEVICE_LYING
                CameraMotionDetectorInterruption.LOW_CAMERA_EXPOSURE -> MotionDetectionErrorReason.LOW_LIGHT
                else -> MotionDetectionErrorReason.UNKNOWN
            }
            val arguments = Bundle().apply {
                putSerializable(ARGUMENT_DETECTION_ERROR_REASON, errorReason)
                putBoolean(ARGUMENT_DETECTION_ON_BABY_STATION, false)
            }
            return MotionDetectionErrorPopupDialogFragment().apply {
                this.arguments = arguments
            }
        }

        /**
         * Also stores detectorStateNumber as the error code, so an UNKNOWN problem shows the
         * reported state number instead of 100, and sets the baby-station flag to true, which
         * selects the baby-station title.
         */
        fun createForProblem(problem: MotionDetectorProblem): MotionDetectionErrorPopupDialogFragment {
            val errorReason = when (problem.problemType) {
                MotionDetectorProblemType.DEVICE_LYING -> MotionDetectionErrorReason.DEVICE_LYING
                MotionDetectorProblemType.FLASHLIGHT_ACTIVE -> MotionDetectionErrorReason.FLASHLIGHT
                MotionDetectorProblemType.LOW_LIGHT -> MotionDetectionErrorReason.LOW_LIGHT
                else -> MotionDetectionErrorReason.UNKNOWN
            }
            val arguments = Bundle().apply {
                putSerializable(ARGUMENT_DETECTION_ERROR_REASON, errorReason)
                putInt(ARGUMENT_DETECTION_ERROR_CODE, problem.detectorStateNumber)
                putBoolean(ARGUMENT_DETECTION_ON_BABY_STATION, true)
            }
            return MotionDetectionErrorPopupDialogFragment().apply {
                this.arguments = arguments
            }
        }
    }
}
