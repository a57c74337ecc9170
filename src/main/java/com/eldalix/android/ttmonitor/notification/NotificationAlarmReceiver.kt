/*
 * Posts a notification when an alarm broadcast with the action "notification_alert" arrives. The
 * title, message, channel and type are read from the intent extras and passed to the app
 * notification manager.
 */
package com.eldalix.android.ttmonitor.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger

class NotificationAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "notification_alert" -> if (intent != null) {
                val title = intent.getStringExtra("notification_title")
                val message = intent.getStringExtra("notification_message")
                // The channel extra is required. A missing one throws at the !! operator.
                val channel = intent.getStringExtra("notification_channel")!!
                val tag = intent.getStringExtra("notification_type")

                // With a type, the notification is posted under that tag. A "pairing_reminder"
                // type also logs an analytics event. Without a type, the notification is posted
                // untagged.
                if (tag != null) {
                    MyApp.getMyNotificationManager().postNotification(title, message, channel, tag)
                    if (tag == "pairing_reminder") {
                        AnalyticsEventLogger.getInstance().logEvent("pairing_notification_shown")
                    }
                } else {
                    MyApp.getMyNotificationManager().postNotification(title, message, channel)
                }
            }
        }
    }
}
