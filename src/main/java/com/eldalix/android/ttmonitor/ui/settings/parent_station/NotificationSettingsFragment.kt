package com.eldalix.android.ttmonitor.ui.settings.parent_station

import android.os.Bundle
import android.view.View
import androidx.preference.SwitchPreferenceCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.DashboardClickHandler
import com.eldalix.ttm.backend.monitors.notifications.XmppPushNotificationsConfiguration

/** Which of the baby's states raise a push notification (each switch shows "enabled"). */
class NotificationSettingsFragment : BasePreferenceFragment() {

    val pushConfiguration: XmppPushNotificationsConfiguration get() = XmppPushNotificationsConfiguration.instance

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_notification_settings, rootKey)
        listOf("ns_awake", "ns_sleeping", "ns_motion").forEachIndexed { caseId, key ->
            findPreference<SwitchPreferenceCompat>(key)!!.run {
                isChecked = !pushConfiguration.userDefaults.getBoolean(key + "_disabled")
                onPreferenceChangeListener = NotificationPreferenceListener(this@NotificationSettingsFragment, caseId)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(getString(R.string.ps_settings_notifications), DashboardClickHandler(8, this))
    }
}
