package com.eldalix.android.ttmonitor

import com.eldalix.android.ttmonitor.notification.MyNotificationManager

/** Posts a notification with the app's default look on the given channel. */
fun MyNotificationManager.notifyWithDefaults(title: String?, message: String?, channelId: String) =
    postNotification(title, message, channelId)
