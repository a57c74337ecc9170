package com.eldalix.android.ttmonitor.notification

import android.media.MediaPlayer
import android.os.Bundle

/** The awake sound is loaded: it plays, and the notification offers to stop it. */
class AudioPreparedListener(private val receiver: NotificationActionsReceiver, private val notificationData: Bundle) :
    MediaPlayer.OnPreparedListener {
    override fun onPrepared(player: MediaPlayer) {
        player.start()
        NotificationActionsReceiver.updateOfflineNotification(OfflineModeNotificationFactory.PlayingState.PLAYING, notificationData)
    }
}
