package com.eldalix.android.ttmonitor.ui.baby_station.scheduler

import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.openNotificationSettings
import com.eldalix.ttm.backend.common.core.UserDefaults

/**
 * The notifications of scheduled monitoring: whether all paired parent stations are told when it
 * starts and stops, and the app's notification settings of the system.
 */
class ScheduleNotificationsSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        prepareConfiguration()
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        screen.addPreference(CheckBoxPreference(context).apply {
            title = getString(R.string.schedule_notify_all_devices)
            isPersistent = false
            isChecked = UserDefaults.getInstance().getBooleanOrDefault(ALL_DEVICES_KEY, true)
            setOnPreferenceChangeListener { _, newValue ->
                UserDefaults.getInstance().setBoolean(ALL_DEVICES_KEY, newValue as Boolean)
                true
            }
        })
        screen.addPreference(Preference(context).apply {
            title = getString(R.string.schedule_notification_settings)
            setOnPreferenceClickListener { openNotificationSettings(); true }
        })
        preferenceScreen = screen
    }

    fun openNotificationSettings() = openNotificationSettings(requireContext())

    companion object {
        const val ALL_DEVICES_KEY = "scheduledMonitoringNotifyAllDevices"

        /** All parent stations are told until the user chooses otherwise. */
        @JvmStatic
        fun prepareConfiguration() {
            val defaults = UserDefaults.getInstance()
            if (!defaults.contains(ALL_DEVICES_KEY)) {
                defaults.setBoolean(ALL_DEVICES_KEY, true)
            }
        }
    }
}
