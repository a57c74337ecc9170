package com.eldalix.android.ttmonitor.notification

import android.media.MediaPlayer
import android.os.Bundle

/** The awake sound has played to its end: the player is released and the notification offers to play again. */
class AudioCompletionListener(
    private val receiver: NotificationActionsReceiver,
    private val notificationData: Bundle,
    private val player: MediaPlayer
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        player.release()
        NotificationActionsReceiver.updateOfflineNotification(OfflineModeNotificationFactory.PlayingState.NOT_PLAYING, notificationData)
    }
}
