package com.eldalix.android.ttmonitor.ui.settings.parent_station

import android.os.Bundle
import android.view.View
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.DashboardClickHandler

/**
 * The parent station's night mode. Its preference listener (NightModePreferenceListener) waits out
 * of the build; a brightness preview is undone by resetBrightnessRunnable.
 */
class NightModeSettingsFragment : BasePreferenceFragment() {

    var isBrightnessPreviewActive = false
    val resetBrightnessRunnable = ActionRunnable(0, this)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_night_mode, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(getString(R.string.ps_settings_night_mode), DashboardClickHandler(7, this))
    }
}
