/*
 * Stores the push notification preferences for the awake, sleeping and motion events, chosen by
 * caseId, then re-sends the push registration so the change takes effect. The switch value is
 * stored inverted, as a disabled flag, so turning a switch on stores false. Each branch marks the
 * configuration dirty before calling sendPushRegistration, and then returns true.
 */
package com.eldalix.android.ttmonitor.ui.settings.parent_station

import androidx.preference.Preference
import com.eldalix.ttm.backend.monitors.notifications.XmppPushNotificationsConfiguration

class NotificationPreferenceListener(val fragment: NotificationSettingsFragment,
                                     val caseId: Int
) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (caseId) {
            0 -> {  // awake
                // A newValue that is not a Boolean throws ClassCastException before anything is
                // stored.
                val isDisabled = !(newValue as Boolean)
                val configuration: XmppPushNotificationsConfiguration = fragment.pushConfiguration
                configuration.userDefaults.setBoolean("ns_awake_disabled", isDisabled)
                configuration.settingsDirty = true
                configuration.sendPushRegistration()

                return true
            }
            1 -> {  // sleeping
                val isDisabled = !(newValue as Boolean)
                val configuration: XmppPushNotificationsConfiguration = fragment.pushConfiguration
                configuration.userDefaults.setBoolean("ns_sleeping_disabled", isDisabled)
                configuration.settingsDirty = true
                configuration.sendPushRegistration()

                return true
            }
            else -> {  // motion
                val isDisabled = !(newValue as Boolean)
                val configuration: XmppPushNotificationsConfiguration = fragment.pushConfiguration
                configuration.userDefaults.setBoolean("ns_motion_disabled", isDisabled)
                configuration.settingsDirty = true
                configuration.sendPushRegistration()

                return true
            }
        }
    }
}
