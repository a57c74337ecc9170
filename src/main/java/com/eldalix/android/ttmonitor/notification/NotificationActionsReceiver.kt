/*
 * Handles taps on notification actions: playing an awake audio clip, stopping that playback,
 * stopping monitoring, and toggling mute. The single MediaPlayer and its lock live in the
 * companion, because each broadcast gets a new receiver instance. The offline notification is
 * rebuilt from the intent extras each time the playing state changes. The extras Bundle is also
 * handed to the prepared and completion listeners.
 */
package com.eldalix.android.ttmonitor.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.google.common.collect.ImmutableList
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.platform.service.BaseMonitorService
import com.eldalix.ttm.backend.monitors.tasks.stations.StationStateManager
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStopReason
import java.io.IOException

class NotificationActionsReceiver : BroadcastReceiver() {
    
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "ACTION_PLAY_AWAKE" -> {
                // Without extras holding "audioUrl" the tap is ignored.
                if (intent.extras == null) return
                if (!intent.extras!!.containsKey("audioUrl")) return

                val notificationData = intent.extras!!
                val audioUri = Uri.parse(intent.getStringExtra("audioUrl"))

                try {
                    // The notification shows LOADING before any player work starts.
                    updateOfflineNotification(OfflineModeNotificationFactory.PlayingState.LOADING, notificationData)
                    synchronized(lock) {
                        // Any previous player is released before the new one replaces it, so at
                        // most one player is held in the companion.
                        activePlayer?.release()
                        val player = MediaPlayer()
                        activePlayer = player
                        player.apply {
                            // Inside apply, audioSessionId is the player's own session id, which
                            // is copied to this receiver's field.
                            this@NotificationActionsReceiver.audioSessionId = audioSessionId
                            // setDataSource can throw IOException, which is handled by the catch
                            // below.
                            setDataSource(audioUri.toString())

                            val attributes = AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build()

                            setAudioAttributes(attributes)
                            setOnPreparedListener(AudioPreparedListener(this@NotificationActionsReceiver, notificationData))
                            // this is the MediaPlayer, passed so the completion listener can act
                            // on the same player.
                            setOnCompletionListener(AudioCompletionListener(this@NotificationActionsReceiver, notificationData, this))
                            // prepare() blocks while the source loads, so it runs on a separate
                            // thread and onReceive returns at once.
                            Thread {
                                try {
                                    player.prepare()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    // The player is cleared only if it is still the active one. If
                                    // a newer tap has replaced it, the old player is just released
                                    // and the notification is left to the newer playback.
                                    val stillActive = synchronized(lock) {
                                        (activePlayer === player).also { if (it) activePlayer = null }
                                    }
                                    player.release()
                                    if (stillActive) {
                                        updateOfflineNotification(OfflineModeNotificationFactory.PlayingState.NOT_PLAYING, notificationData)
                                    }
                                }
                            }.start()
                        }
                    }
                } catch (e: IOException) {
                    // The loading state is rolled back to NOT_PLAYING, and whatever player is
                    // active is released and cleared.
                    updateOfflineNotification(OfflineModeNotificationFactory.PlayingState.NOT_PLAYING, notificationData)
                    Toast.makeText(MyApp.getAppContext(), "Error - cannot load audio file", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                    activePlayer?.release()
                    activePlayer = null
                }
            }
            "ACTION_STOP_AWAKE_PLAYBACK" -> {
                // Extras are required because the notification is rebuilt from them.
                if (intent.extras == null) return
                synchronized(lock) {
                    try {
                        // stop() is called only while the player is playing. Errors are ignored,
                        // and finally always releases and clears the player.
                        if (activePlayer != null && activePlayer!!.isPlaying) {
                            activePlayer!!.stop()
                        }
                    } catch (ignored: Exception) {
                    } finally {
                        activePlayer?.release()
                        activePlayer = null
                    }
                }
                updateOfflineNotification(OfflineModeNotificationFactory.PlayingState.NOT_PLAYING, intent.extras!!)
            }
            "ACTION_STOP_MONITORING" -> {
                if (Stations.ParentStation.isActive()) {
                    // Only the current session of an active parent station is disconnected.
                    val session = Stations.ParentStation.getParentStation().multiParentStation.currentSession
                    if (session != null) {
                        Stations.ParentStation.disconnectSessions(ImmutableList.of(session))
                    }
                }
                val manager = StationStateManager.getInstance()
                val reason = ParentStationStopReason.OFFLINE_MODE
                // The state manager's parent station may be null. When it is present, it is
                // stopped with the OFFLINE_MODE reason.
                val nullableParentStation: ParentStation? = manager.parentStation
                if (nullableParentStation != null) {
                    val parentStation: ParentStation = nullableParentStation
                    parentStation.stop(reason, null)
                }
                BaseMonitorService.updateForeground(false)
            }
            "ACTION_MUTE" -> if (Stations.ParentStation.isActive()) {
                // Flips the station's current muted flag.
                Stations.ParentStation.getParentStation().setMuted(!Stations.ParentStation.getParentStation().muted)
                if (BaseMonitorService.foregroundActive) {
                    val builder = MyApp.getMyNotificationManager().buildForegroundNotification(true)
                    if (builder != null) {
                        val notification = builder
                        // Id 1 is the foreground notification id, which NotificationIdHelper never
                        // hands out, so this replaces the foreground notification with one showing
                        // the new mute state.
                        MyApp.getMyNotificationManager().notificationManager.notify(1, notification)
                    }
                }
            }
        }
    }

    /**
     * Set per receiver instance when playback starts.
     */
    var audioSessionId = 0

    companion object {
        @JvmStatic
        fun updateOfflineNotification(playingState: OfflineModeNotificationFactory.PlayingState, extras: Bundle) {
            // Missing ints and longs read as 0 and missing strings as null.
            val notificationId = extras.getInt("notificationId", 0)
            val monitoringId = extras.getString("monitoringId")
            val babyId = extras.getString("jid")
            val babyName = extras.getString("avatarName")
            val avatarSex = extras.getString("avatarSex")
            val audioId = extras.getString("audioUrl")
            val timestamp = extras.getLong("startTime")
            val avatarImageUrl = extras.getString("imageUrl")
            val myApp = MyApp.getMyNotificationManager()
            // With no monitoringId nothing is posted. Otherwise reusing notificationId replaces
            // the existing notification.
            if (monitoringId != null) {
                myApp.notificationManager.notify(notificationId, OfflineModeNotificationFactory.buildNotification(notificationId, monitoringId, babyId, timestamp, babyName, avatarSex, audioId, playingState, avatarImageUrl))
            }

        }

        /**
         * Kept in the companion so a later stop tap, handled by another receiver instance, can
         * reach the player.
         */
        private var activePlayer: MediaPlayer? = null

        /** Shared like activePlayer, since each broadcast gets a new receiver instance. */
        private val lock = Object()

    }
}
