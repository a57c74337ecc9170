package com.eldalix.android.ttmonitor

import com.eldalix.android.ttmonitor.notification.MyNotificationManager

/** Posts a notification with the app's default look on the given channel (by default the general one). */
fun MyNotificationManager.notifyWithDefaults(title: String?, message: String?, channelId: String = MyNotificationManager.baseChannelId) =
    postNotification(title, message, channelId)
