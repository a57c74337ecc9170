package com.eldalix.android.ttmonitor.ui.settings.parent_station

import android.os.Bundle
import android.view.View
import androidx.preference.SwitchPreferenceCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.DashboardClickHandler
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation

/** Whether the parent station keeps monitoring in the background. */
class BackgroundModeSettingsFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_background_mode, rootKey)
        findPreference<SwitchPreferenceCompat>("backgroundMonitoringEnabled")!!.run {
            isChecked = ParentStation.settings.isBackgroundMonitoringEnabled
            setOnPreferenceChangeListener { _, enabled ->
                ParentStation.settings.userDefaults.setBoolean("backgroundMonitoringEnabled", enabled as Boolean)
                true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(getString(R.string.ps_settings_background_mode), DashboardClickHandler(5, this))
    }
}
