/*
 * Shows a one-time notification the first time the set of connected baby stations changes,
 * provided the app may post notifications. A preference flag records that it was shown. If
 * notifications are not allowed, the flag stays unset and the check repeats on the next change.
 */
package com.eldalix.android.ttmonitor

import com.google.common.collect.ImmutableList
import com.eldalix.android.ttmonitor.extensions.canShowNotifications
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationListener
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession

class FirstTimeNotificationListener : ParentStationListener {
    override fun onConnectedStationsChanged(stations: ImmutableList<ParentToBabySession?>) {
        MyApp.settingsManager().run {
            if (!preferences.getBoolean("first_time_notification_shown", false) &&
                MyApp.appContext().canShowNotifications()
            ) {
                MyApp.myNotificationManager().notifyWithDefaults(
                    MyApp.appContext().getString(R.string.first_time_notification_title),
                    MyApp.appContext().getString(R.string.first_time_notification_message)
                )
                saveBoolean("first_time_notification_shown", true)
            }
        }
    }
}
