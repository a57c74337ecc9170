package com.eldalix.android.ttmonitor.ui.settings.expert

import android.os.Bundle
import android.view.View
import com.eldalix.android.ttmonitor.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.DashboardClickHandler

/** The expert settings page (the code reads no key of it, so it holds none). */
class ExpertSettingsFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceScreen = preferenceManager.createPreferenceScreen(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(null, DashboardClickHandler(4, this))
    }
}
