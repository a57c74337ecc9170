package com.eldalix.android.ttmonitor.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.utils.PendingIntentFlagsUtil
import com.eldalix.ttm.backend.monitors.types.Sex
import org.json.JSONObject
import java.net.URL

/**
 * Builds the offline-mode notifications: those the server pushes about a baby station while the
 * parent station is not connected (awake, sleeping, motion, monitoring stopped …). The awake one
 * carries a button that plays the recorded awake sound through [NotificationActionsReceiver].
 */
object OfflineModeNotificationFactory {

    enum class PlayingState {
        NOT_PLAYING,
        LOADING,
        PLAYING
    }

    /** An awake or sleeping event of one monitoring, listed in its summary notification. */
    class AwakeSleepingNotificationHolder(val time: Long, val type: String)

    /** The awake and sleeping events per monitoring id, newest first. */
    val awakeSleepingHolders = HashMap<String, ArrayList<AwakeSleepingNotificationHolder>>()

    fun getStringOrNull(key: String, data: JSONObject): String? =
        if (data.has(key) && !data.isNull(key)) data.getString(key) else null

    /** The title naming the avatar in the form of its sex; without a name, the neutral title. */
    fun getAvatarStateTitle(name: String?, sex: Sex?, neutralRes: Int, maleRes: Int, femaleRes: Int): String {
        val context = MyApp.appContext
        return when {
            name == null -> context.getString(neutralRes)
            sex == Sex.FEMALE -> context.getString(femaleRes, name)
            else -> context.getString(maleRes, name)
        }
    }

    /** The picture at the address, or null where it cannot be loaded. */
    fun loadBitmap(url: String): Bitmap? = try {
        URL(url).openStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        null
    }

    /** A notification of the monitoring channel that opens the app. */
    fun createBuilder(monitoringId: String?, deviceJid: String?): NotificationCompat.Builder {
        val context = MyApp.appContext
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.apply {
            flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            putExtra("monitoringId", monitoringId)
            putExtra("jid", deviceJid)
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            MyNotificationManager.requestCodeCounter++,
            launchIntent,
            PendingIntentFlagsUtil.getDefaultFlags()
        )
        return NotificationCompat.Builder(context, MyNotificationManager.monitoringChannelId).apply {
            setSmallIcon(R.drawable.ic_notification)
            setColor(ContextCompat.getColor(context, R.color.notification_notice))
            setContentIntent(pendingIntent)
            setAutoCancel(true)
        }
    }

    /**
     * The awake notification with its play (or stop) button; the button's broadcast carries what
     * rebuilds the notification in the next playing state.
     */
    fun buildNotification(
        notificationId: Int, monitoringId: String, babyId: String?, startTime: Long, babyName: String?,
        avatarSex: String?, audioUrl: String?, playingState: PlayingState, imageUrl: String?
    ): Notification {
        val context = MyApp.appContext
        val sex = avatarSex?.let { Sex.createFrom(it) }
        val builder = createBuilder(monitoringId, babyId).apply {
            setContentTitle(getAvatarStateTitle(babyName, sex, R.string.ps_is_awake, R.string.ps_male_is_awake, R.string.ps_female_is_awake))
            setGroup(monitoringId)
            setWhen(startTime)
            setOnlyAlertOnce(playingState != PlayingState.NOT_PLAYING)
            priority = NotificationCompat.PRIORITY_HIGH
            if (playingState == PlayingState.NOT_PLAYING) {
                setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
            }
        }
        if (audioUrl != null) {
            val extras = Bundle().apply {
                putInt("notificationId", notificationId)
                putString("monitoringId", monitoringId)
                putString("jid", babyId)
                putString("avatarName", babyName)
                putString("avatarSex", avatarSex)
                putString("audioUrl", audioUrl)
                putLong("startTime", startTime)
                putString("imageUrl", imageUrl)
            }
            val (action, title) = when (playingState) {
                PlayingState.NOT_PLAYING -> "ACTION_PLAY_AWAKE" to R.string.button_play
                PlayingState.LOADING -> "ACTION_STOP_AWAKE_PLAYBACK" to R.string.loading_title
                PlayingState.PLAYING -> "ACTION_STOP_AWAKE_PLAYBACK" to R.string.button_stop
            }
            val intent = Intent(context, NotificationActionsReceiver::class.java).setAction(action).putExtras(extras)
            val pendingIntent = PendingIntent.getBroadcast(
                context, notificationId, intent,
                PendingIntentFlagsUtil.getFlags(PendingIntent.FLAG_UPDATE_CURRENT, true)
            )
            builder.addAction(0, context.getString(title), pendingIntent)
        }
        return builder.build()
    }

    /** The awake notification as first pushed (not playing). */
    fun createAwakeNotification(
        notificationId: Int, monitoringId: String, babyId: String?, startTime: Long, babyName: String?,
        avatarSex: String?, audioUrl: String?, playingState: PlayingState, imageUrl: String?
    ): Notification = buildNotification(notificationId, monitoringId, babyId, startTime, babyName, avatarSex, audioUrl, playingState, imageUrl)
}
