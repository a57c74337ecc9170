/*
 * Turns a radio selection in a sensitivity dialog into a setting, chosen by mode. Mode 0 maps the
 * checked button to a camera motion detection sensitivity and stores its position in the
 * fragment's list. Other modes map it to a microphone sensitivity level and write that level's
 * value to the settings. Both use the same radio button ids, with a very high button only in the
 * microphone case.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.widget.RadioGroup
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.ui.purchase.FreemiumBannerType
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.android.ttmonitor.ui.settings.baby_station.NoiseSensitivityDialogFragment
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.types.MicSensitivityLevel
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectionSensitivity

class SensitivityCheckedListener(
    private val fragment: BaseDialogFragment, private val mode: Int
) : RadioGroup.OnCheckedChangeListener {
    
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (mode) {
            0 -> {
                val fragment = fragment as MotionDetectionSetupPopupDialogFragment
                // Motion detection is closed to freemium accounts: the premium screen opens, the
                // dialog closes and no selection is stored.
                if (CloudAccount.isCurrentFreemium()) {
                    PremiumFragmentNavigator.open(
                        fragment, FreemiumBannerType.MOTION_DETECTION
                    )
                    fragment.dismiss()
                    return
                }
                
                var sensitivity: CameraMotionDetectionSensitivity? = null
                when (checkedId) {
                    R.id.radioButtonVeryLow -> {
                        // The lowest button maps to OFF, not to a low level.
                        sensitivity = CameraMotionDetectionSensitivity.OFF
                    }
                    R.id.radioButtonLow -> {
                        sensitivity = CameraMotionDetectionSensitivity.LOW
                    }
                    R.id.radioButtonMedium -> {
                        sensitivity = CameraMotionDetectionSensitivity.MEDIUM
                    }
                    R.id.radioButtonHigh -> {
                        sensitivity = CameraMotionDetectionSensitivity.HIGH
                    }
                }
                // An id outside the four cases leaves sensitivity null, so indexOf gives -1 unless
                // the list holds null.
                fragment.sensitivityIndex = fragment.sensitivities.indexOf(sensitivity)
            }
            else -> {
                // The cast throws unless the fragment is a NoiseSensitivityDialogFragment; every
                // non-zero mode takes this path.
                val fragment = fragment as NoiseSensitivityDialogFragment
                
                var micSensitivityLevel: MicSensitivityLevel? = null
                when (checkedId) {
                    R.id.radioButtonVeryLow -> {
                        micSensitivityLevel = MicSensitivityLevel.VERY_LOW
                    }
                    R.id.radioButtonLow -> {
                        micSensitivityLevel = MicSensitivityLevel.LOW
                    }
                    R.id.radioButtonMedium -> {
                        micSensitivityLevel = MicSensitivityLevel.MEDIUM
                    }
                    R.id.radioButtonHigh -> {
                        micSensitivityLevel = MicSensitivityLevel.HIGH
                    }
                    R.id.radioButtonVeryHigh -> {
                        micSensitivityLevel = MicSensitivityLevel.VERY_HIGH
                    }
                }
                
                // An unknown id leaves the level null, and the stored sensitivity stays unchanged.
                micSensitivityLevel?.let {
                    fragment.micSensitivitySettings.settings.setMicSensitivity(it.value)
                }
            }
        }
    }
    
}
