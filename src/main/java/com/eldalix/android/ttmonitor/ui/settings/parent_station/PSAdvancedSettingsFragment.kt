package com.eldalix.android.ttmonitor.ui.settings.parent_station

import android.os.Bundle
import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import androidx.preference.Preference
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.navigate
import com.eldalix.android.ttmonitor.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.DashboardClickHandler

/** The parent station's own settings: each entry opens its page. */
class PSAdvancedSettingsFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_ps_advanced, rootKey)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        val action = when (preference.key) {
            getString(R.string.preference_screen_sound_alert) -> R.id.action_PSAdvancedSettingsFragment_to_soundAlertSettingsFragment
            getString(R.string.preference_screen_night_mode) -> R.id.action_PSAdvancedSettingsFragment_to_nightModeSettingsFragment
            getString(R.string.preference_screen_video) -> R.id.action_PSAdvancedSettingsFragment_to_videoSettingsFragment
            getString(R.string.preference_screen_background_mode) -> R.id.action_PSAdvancedSettingsFragment_to_backgroundModeSettingsFragment
            else -> return super.onPreferenceTreeClick(preference)
        }
        navigate(ActionOnlyNavDirections(action), null)
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(getString(R.string.ps_settings_advanced), DashboardClickHandler(9, this))
    }
}
