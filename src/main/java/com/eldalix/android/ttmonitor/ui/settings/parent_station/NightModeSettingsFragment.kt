package com.eldalix.android.ttmonitor.ui.settings.parent_station

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.preference.Preference
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationViewModel
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.DashboardClickHandler
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode.NightModeFunctionality

/**
 * The parent station's night mode: NightModePreferenceListener stores the delayed audio (case 0)
 * and previews the brightness (case 1), which resetBrightnessRunnable undoes.
 */
class NightModeSettingsFragment : BasePreferenceFragment() {

    private val viewModel: ParentStationViewModel by activityViewModels()
    var isBrightnessPreviewActive = false
    val resetBrightnessRunnable = ActionRunnable(0, this)

    /** The night mode of the station these settings were opened from. */
    fun nightModeFunctionality(): NightModeFunctionality = viewModel.focusedStation.nightMode

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_night_mode, rootKey)
        listOf("delayedAudioSeconds", "night_mode_brightness").forEachIndexed { caseId, key ->
            findPreference<Preference>(key)!!.onPreferenceChangeListener = NightModePreferenceListener(this, caseId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(getString(R.string.ps_settings_night_mode), DashboardClickHandler(7, this))
    }
}
