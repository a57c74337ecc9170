package com.eldalix.android.ttmonitor.ui.settings.parent_station

import android.os.Bundle
import android.view.View
import androidx.preference.ListPreference
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.DispatchingCallback
import com.eldalix.android.ttmonitor.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.DashboardClickHandler
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation

/** The tune of the parent station's alert. */
class SoundAlertSettingsFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_sound_alert, rootKey)
        findPreference<ListPreference>("audioNotificationTune")!!.run {
            value = ParentStation.settings.audioNotificationTune.value
            onPreferenceChangeListener = DispatchingCallback(9, this@SoundAlertSettingsFragment)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(getString(R.string.ps_settings_sound_alert), DashboardClickHandler(11, this))
    }
}
