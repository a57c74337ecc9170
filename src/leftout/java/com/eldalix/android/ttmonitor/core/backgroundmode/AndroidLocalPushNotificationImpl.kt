/*
 * Implements the platform side of in-monitoring local notifications. A parent station error is
 * turned into a title and message and shown through the app's notification manager with the
 * "barkio_monitoring" identifier. A request to clear notifications only logs a non-fatal report to
 * Crashlytics.
 */
package com.eldalix.android.ttmonitor.core.backgroundmode

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.extensions.getMessage
import com.eldalix.android.ttmonitor.extensions.getTitle
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.InMonitoringLocalPushNotifications
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationError
import com.eldalix.ttm.backend.core.logging.CrashlyticsException
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger

class AndroidLocalPushNotificationImpl: InMonitoringLocalPushNotifications.PlatformSpecific {
    override fun reportError(error: ParentStationError) {
        MyApp.getNotificationManager().showNotification(
            error.getTitle(),
            error.getMessage(),
            "barkio_monitoring"
        )
    }

    /**
     * Nothing is cleared here: the call is treated as unexpected and only recorded as a
     * Crashlytics exception.
     */
    override fun clearNotifications() {
        CrashlyticsLogger.logWithParams(CrashlyticsException(
            "audioLost on PS - should not happen",
            "onlinebackgroundmode",
            null)
        )
    }
}
