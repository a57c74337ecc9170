/*
 * Handles Firebase Cloud Messaging callbacks. A message with a data payload is converted to JSON
 * and passed, together with its send time, to the app notification manager. Any exception is
 * logged to Crashlytics and not rethrown. A new token is pushed to the XMPP push configuration and
 * to the Parse installation. A process-wide copy of the last token is kept so that the same token
 * is not sent twice.
 */
package com.eldalix.android.ttmonitor.notification

import com.google.common.base.Preconditions
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseInstallation
import com.eldalix.ttm.backend.monitors.notifications.XmppPushNotificationsConfiguration
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data

        // Messages without a data payload are ignored here.
        if (data.isNotEmpty()) {
            try {
                val json = JSONObject(data.toMap())
                MyApp.getMyNotificationManager().handleOfflineNotification(remoteMessage.sentTime, json)
            } catch (e: Exception) {
                CrashlyticsLogger.log("Error when processing notification: ${e.message}\r\n$e")
            }
        }
    }

    override fun onNewToken(token: String) {
        registerToken(token)
    }

    companion object {
        private var registeredToken = ""

        fun registerToken(token: String) {
            // registeredToken starts empty, so the first non-empty token always registers.
            if (registeredToken != token) {
                Preconditions.checkNotNull(
                    XmppPushNotificationsConfiguration.instance,
                    "XmppPushNotificationsConfiguration not initialized"
                )
                val configuration = XmppPushNotificationsConfiguration.instance
                configuration.pushToken = token
                configuration.pushTokenChanged = true
                configuration.update()
                ParseInstallation.getCurrentInstallation().put("deviceToken", token)
                ParseInstallation.getCurrentInstallation().save { _, _ -> }
                // This is set only after every step above has returned, so if one of them throws,
                // a later call with the same token tries again.
                registeredToken = token
            }
        }
    }
}
