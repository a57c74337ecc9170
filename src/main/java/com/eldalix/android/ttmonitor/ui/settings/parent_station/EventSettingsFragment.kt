package com.eldalix.android.ttmonitor.ui.settings.parent_station

import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceDataStore
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.DashboardClickHandler
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession

/**
 * What the activity log records on motion and on noise: the account's cloud settings that
 * EventsSettings reads on the baby stations. A change is stored unsynced and synced to the server.
 */
class EventSettingsFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val cloudSettings = AppSession.getInstance().cloudSettings
        preferenceManager.preferenceDataStore = object : PreferenceDataStore() {
            override fun getString(key: String, defValue: String?): String? = cloudSettings.getString(key) ?: defValue

            override fun putString(key: String, value: String?) {
                cloudSettings.putString(key, value)
                ActionRunnable(14, cloudSettings).run()
            }
        }
        setPreferencesFromResource(R.xml.preferences_event_settings, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(getString(R.string.ps_settings_events), DashboardClickHandler(6, this))
    }
}
