/*
 * Lets the user pick a baby station microphone sensitivity level with radio buttons and fine-tune
 * its range on a seek bar in a second dialog, while a noise meter shows live levels.
 * onCreateDialog takes the settings from the activity-scoped BabyStationViewModel and remembers
 * the current level. onResume binds the views, wires the buttons and registers this fragment as
 * the settings listener, which onPause removes again. onDismiss writes the remembered level back
 * into the settings, so the OK button re-reads it first, while Cancel keeps the level from
 * creation.
 */
package com.eldalix.android.ttmonitor.ui.settings.baby_station

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.DialogSeekBarBinding
import com.eldalix.android.ttmonitor.databinding.FragmentNoiseSensitivityBinding
import com.eldalix.android.ttmonitor.extensions.onClick
import com.eldalix.android.ttmonitor.extensions.viewSize
import com.eldalix.android.ttmonitor.ui.baby_station.BabyStationViewModel
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.DismissCallback
import com.eldalix.android.ttmonitor.ui.dialogs.PositionOnShowListener
import com.eldalix.android.ttmonitor.ui.dialogs.SeekBarListener
import com.eldalix.android.ttmonitor.ui.dialogs.SensitivityCheckedListener
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.types.MicSensitivityLevel
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationMicSensitivitySettings
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationMicSensitivitySettingsListener

class NoiseSensitivityDialogFragment : BaseDialogFragment(),
    BabyStationMicSensitivitySettingsListener {

    lateinit var micSensitivitySettings: BabyStationMicSensitivitySettings
    private val viewModel: BabyStationViewModel by activityViewModels()

    private val binding by viewBinding<FragmentNoiseSensitivityBinding>(R.id.sensitivityLayout)
    /**
     * Level written back in onDismiss; it is set in onCreateDialog and overwritten only by the OK
     * button.
     */
    private lateinit var selectedSensitivity: MicSensitivityLevel
    private lateinit var mNoiseMeter: NoiseMeterSetupSensitivity

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.fragment_noise_sensitivity, null)
        micSensitivitySettings = viewModel.babyStation.micSensitivitySettings
        // Captured before any change, so dismissing without OK writes this level back.
        selectedSensitivity = micSensitivitySettings.settings.getMicSensitivityLevel()
        return AlertDialog.Builder(requireActivity())
                .setView(view)
                .create()
    }

    override fun onPause() {
        super.onPause()
        // Stops noise callbacks from reaching the meter while the dialog is not in the foreground;
        // onResume registers again.
        micSensitivitySettings.listeners.setListener(null)
    }

    override fun onResume() {
        super.onResume()

        val currentSensitivity = viewModel.babyStation.localSettings.getMicSensitivityLevel()

        // Assigned before the listener is registered below, so onSensitivityChanged never sees it
        // uninitialized.
        mNoiseMeter = binding.noiseMeter

        binding.radioGroup.apply {
            check(
                when (currentSensitivity) {
                    MicSensitivityLevel.VERY_LOW -> R.id.radioButtonVeryLow
                    MicSensitivityLevel.LOW -> R.id.radioButtonLow
                    MicSensitivityLevel.MEDIUM -> R.id.radioButtonMedium
                    MicSensitivityLevel.HIGH -> R.id.radioButtonHigh
                    MicSensitivityLevel.VERY_HIGH -> R.id.radioButtonVeryHigh
                }
            )
            // The listener is attached after check(), so the programmatic selection above does not
            // reach it.
            setOnCheckedChangeListener(SensitivityCheckedListener(this@NoiseSensitivityDialogFragment, 1))
        }

        binding.btnOk.onClick {
            // Re-reads the level now held in the settings, so onDismiss writes it back unchanged
            // instead of reverting it.
            selectedSensitivity = micSensitivitySettings.settings.getMicSensitivityLevel()
            dismiss()
        }
        binding.btnCancel.onClick { dismiss() }

        binding.btnTune.onClick {
            val dialogSize = viewSize(binding.root)
            // The range maps to seek bar progress as (range + 1) * 50: a range of -1 gives 0, 0
            // gives 50 and 1 gives 100.
            val initialProgress = (micSensitivitySettings.settings.micSensitivityRange + 1f) * 50f
            val activity = requireActivity()
            val title = getString(R.string.adjust_sensitivity_dialog_title)
            val lowText = getString(R.string.noise_sensitivity_low)
            val highText = getString(R.string.noise_sensitivity_high)
            val dialogY: Int? = dialogSize.y
            val progressListener: (Int) -> Unit = { progress ->
                val sensitivity = (progress - 50) / 50f
                micSensitivitySettings.settings.setMicSensitivityRange(sensitivity)
            }

            val seekBarBinding = DialogSeekBarBinding.inflate(activity.layoutInflater)
            seekBarBinding.title.text = title
            seekBarBinding.lowLabel.text = lowText
            seekBarBinding.centerLabel.text = "0"
            seekBarBinding.highLabel.text = highText
            seekBarBinding.seekBar.progress = initialProgress.toInt()
            seekBarBinding.seekBar.setOnSeekBarChangeListener(SeekBarListener(progressListener, seekBarBinding))

            val dialog = MaterialAlertDialogBuilder(activity)
                .setView(seekBarBinding.root)
                .setOnDismissListener(DismissCallback(progressListener, 0, seekBarBinding))
                .create()

            dialog.window?.let { window ->
                val attributes = window.attributes
                // Keep the content behind visible while tuning
                attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
                // When a y value exists, the window is anchored top-centre at offset 0, and
                // PositionOnShowListener is handed the same value.
                if (dialogY != null) {
                    attributes.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    attributes.y = 0
                }
                window.attributes = attributes
            }
            dialog.setOnShowListener(PositionOnShowListener(dialogY, seekBarBinding, dialog))
            // Hidden until the show listener has positioned it
            dialog.window?.decorView?.visibility = View.GONE
            dialog.show()
        }

        /**register listeners */
        micSensitivitySettings.listeners.setListener(this)
    }

    override fun onSensitivityChanged(noiseLevel: Double) {
        mNoiseMeter.setNoiseLevel(noiseLevel)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Guards against a dismiss before onCreateDialog has set the level; in that case an
        // exception is logged to Crashlytics instead of a setting being written.
        if (this::selectedSensitivity.isInitialized) {
            micSensitivitySettings.settings.setMicSensitivity(selectedSensitivity.value)
        } else {
            val error = Exception("selectedSensitivity is in wrong state $selectedSensitivity")
            CrashlyticsLogger.recordException(error)
        }
    }

}
