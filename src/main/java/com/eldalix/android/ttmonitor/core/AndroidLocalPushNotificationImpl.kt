/*
 * The platform side of in-monitoring local notifications. A parent-station error becomes a
 * notification on the monitoring channel, with its title and message taken from extension
 * functions on the error. showNotification shows nothing to the user and only records a
 * Crashlytics exception.
 */
package com.eldalix.android.ttmonitor.core

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.extensions.notificationMessage
import com.eldalix.android.ttmonitor.extensions.notificationTitle
import com.eldalix.android.ttmonitor.notification.MyNotificationManager
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.InMonitoringLocalPushNotifications
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError

class AndroidLocalPushNotificationImpl : InMonitoringLocalPushNotifications.PlatformSpecific {

    /**
     * Each error posts its own notification, and nothing here merges repeats.
     */
    override fun onError(error: ParentStationError) {
        MyApp
            .myNotificationManager
            .postNotification(
                error.notificationTitle(),
                error.notificationMessage(),
                MyNotificationManager.monitoringChannelId
            )
    }

    /**
     * Reaching this call is logged as an unexpected condition instead of being shown.
     */
    override fun showNotification() {
        CrashlyticsLogger.recordException(
            CrashlyticsException(
                "audioLost on PS - should not happen",
                "onlinebackgroundmode",
                null
            )
        )
    }
}
