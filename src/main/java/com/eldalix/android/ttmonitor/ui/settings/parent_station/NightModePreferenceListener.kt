/*
 * Applies a night mode setting as soon as its preference changes, with caseId choosing which one.
 * Case 0 stores the delayed-audio seconds and, when that disables delayed audio, resets the
 * delayed-audio state at once. Any other caseId previews and stores the screen brightness. The
 * preview depends on the fragment's resetBrightnessRunnable, which the view runs one second after
 * the latest change. Both branches return true, so the preference keeps the new value.
 */
package com.eldalix.android.ttmonitor.ui.settings.parent_station

import android.view.View
import androidx.preference.Preference
import com.google.common.base.Preconditions
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.common.core.UserDefaults
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode.NightModeDelayedAudio
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode.NightModeFunctionality

class NightModePreferenceListener(val fragment: NightModeSettingsFragment,
                                  val caseId: Int
) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (caseId) {
            0 -> {  // night mode delayed audio
                val functionality: NightModeFunctionality = fragment.nightModeFunctionality()
                // The value arrives as a string. A non-numeric one throws NumberFormatException
                // before anything is stored.
                val seconds = (newValue as String).toInt()
                val delayedAudio: NightModeDelayedAudio = functionality.delayedAudio
                val defaults: UserDefaults = NightModeDelayedAudio.userDefaults
                defaults.setInteger("delayedAudioSeconds", seconds)
                // The stored value is read back with a default of 5. Zero or less switches delayed
                // audio off: it is unmuted, the countdown is set to -1, the listener is told, and
                // the countdown's timer stops.
                if (defaults.getInt(5, "delayedAudioSeconds") <= 0) {
                    delayedAudio.muted = false
                    delayedAudio.listener.onMuteChanged(false)
                    delayedAudio.lastVolume = -1
                    delayedAudio.listener.onVolumeChanged(-1)
                    delayedAudio.timer.stopIfRunning()
                }

                return true
            }
            else -> {  // brightness
                // The integer value is divided by 100, so 75 becomes 0.75 and is applied to the
                // window right away as a preview.
                val mappedValue = (newValue as Int) / 100.0f
                AndroidUtils.setWindowBrightness(fragment.requireActivity().window, mappedValue)
                fragment.isBrightnessPreviewActive = true

                val view: View? = fragment.view
                if (view != null) {
                    // The pending reset is removed before a new one is posted, so a burst of
                    // changes ends the preview only 1000 ms after the last change. With no view
                    // attached, no reset is scheduled.
                    view.removeCallbacks(fragment.resetBrightnessRunnable)
                    view.postDelayed(fragment.resetBrightnessRunnable, 1000)
                }

                fragment.nightModeFunctionality()
                // A fraction outside 0 to 1 throws IllegalArgumentException before it is saved. A
                // value in range is stored as text, for example "0.75".
                Preconditions.checkArgument(mappedValue >= 0 && mappedValue <= 1, "Value has to be between 0 and 1")
                UserDefaults.getInstance().putString("night_mode_brightness", mappedValue.toString(), false)
                return true
            }
        }
    }
}
