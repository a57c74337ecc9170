package com.eldalix.android.ttmonitor.ui.settings.parent_station

import android.os.Bundle
import android.view.View
import androidx.preference.ListPreference
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.DashboardClickHandler
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.VideoSettings

/** The video's quality on mobile data and on Wi-Fi, and its scaling. */
class VideoSettingsFragment : BasePreferenceFragment() {

    val videoSettings: VideoSettings get() = ParentStation.settings.videoSettings

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_video_settings, rootKey)
        listOf("videoQualityCellular", "videoQualityWifi", "videoScaling").forEachIndexed { caseId, key ->
            findPreference<ListPreference>(key)!!.onPreferenceChangeListener = VideoSettingsPreferenceListener(this, caseId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(getString(R.string.ps_settings_video), DashboardClickHandler(12, this))
    }
}
