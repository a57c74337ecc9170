/*
 * Builds and posts this app's notifications: the ongoing foreground notification for the active
 * monitoring station, one-off notices, and alerts from offline-mode push payloads. Creating the
 * class registers the notification channels that every builder here relies on.
 * buildForegroundNotification works out which kind of station is running, compares a small state
 * map with ForegroundNotificationStateHolder and returns null when nothing changed, so callers
 * must treat null as "keep the current notification". Avatar preview bitmaps are cached in
 * NotificationAvatarPreviewHolder and redrawn only when the avatar appearance changes.
 * handleOfflineNotification posts a per-device alert and keeps a per-device history of
 * awake/sleeping events in OfflineModeNotificationFactory.awakeSleepingHolders, which it uses to
 * build a grouped summary notification.
 */
package com.eldalix.android.ttmonitor.notification

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieCompositionFactory
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.activity.BabyStationActivity
import com.eldalix.android.ttmonitor.activity.MainActivity
import com.eldalix.android.ttmonitor.activity.ParentStationActivity
import com.eldalix.android.ttmonitor.extensions.awakeAnimation
import com.eldalix.android.ttmonitor.extensions.awakeTitle
import com.eldalix.android.ttmonitor.extensions.idleAnimation
import com.eldalix.android.ttmonitor.extensions.idleTitle
import com.eldalix.android.ttmonitor.extensions.motionAnimation
import com.eldalix.android.ttmonitor.extensions.motionTitle
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.utils.PendingIntentFlagsUtil
import com.eldalix.ttm.backend.common.comm.core.utils.Jid
import com.eldalix.ttm.backend.common.core.files.FileManager
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.stations.MotionState
import com.eldalix.ttm.backend.common.tasks.stations.VoiceState
import com.eldalix.ttm.backend.common.utils.DateUtils
import com.eldalix.ttm.backend.monitors.notifications.UserNotificationsManager
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarPreviewMode
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.DogAvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.DogBreed
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor
import com.eldalix.ttm.backend.monitors.types.Sex
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/**
 * Each instance takes the application context from MyApp rather than a caller's context, so every
 * instance posts through the same system NotificationManager and the same channel IDs.
 */
class MyNotificationManager {

    val context: Context
    val notificationManager: NotificationManager
    /**
     * Reused for the "last noise/movement" elapsed-time text in the idle foreground notification.
     */
    val timeFormatter = TimeFormatter.create()
    /**
     * Hands out the notification IDs: one per monitoring device, one per device summary, and a
     * running sequence for general notices.
     */
    val notificationIdHelper = NotificationIdHelper()
    val pendingIntents = HashMap<Int, PendingIntent>()

    /**
     * Channel IDs come from string resources and are read once, when the class is first loaded, so
     * MyApp.appContext must already be set by then.
     */
    companion object {
        @JvmField
        val baseChannelId: String = MyApp.appContext.getString(R.string.notification_channel_id_base)
        @JvmField
        val tipsChannelId: String = MyApp.appContext.getString(R.string.notification_channel_id_tips)
        @JvmField
        val monitoringChannelId: String = MyApp.appContext.getString(R.string.notification_channel_id_monitoring)
        @JvmField
        val foregroundChannelId: String = MyApp.appContext.getString(R.string.notification_channel_id_foreground_monitoring)

        // Shared by every instance and advanced after each PendingIntent it seeds. Distinct
        // request codes stop a new activity PendingIntent from matching, and so replacing, an
        // earlier one with an equal Intent.
        @JvmField
        var requestCodeCounter = 1
    }

    /**
     * Creates the channels on every construction. Creating a channel that already exists does not
     * reset the importance or sound the user chose, so changes made here reach only new installs
     * or new channel IDs.
     */
    init {
        this.context = MyApp.appContext
        this.notificationManager = MyApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only on Android 8.0 and later; on older versions the channel ID given to
        // NotificationCompat.Builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the channels registered under the legacy IDs so they stop showing in system
            // settings next to the current ones.
            notificationManager.deleteNotificationChannel(context.getString(R.string.legacy_notification_channel_id_base))
            notificationManager.deleteNotificationChannel(context.getString(R.string.legacy_notification_channel_id_tips))
            notificationManager.deleteNotificationChannel(context.getString(R.string.legacy_notification_channel_id_monitoring))

            // The general channel uses default importance and keeps the system sound; it is the
            // default channel for postNotification.
            var notificationChannel = NotificationChannel(
                baseChannelId, context.getString(R.string.general_category), NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(notificationChannel)

            notificationChannel = NotificationChannel(
                tipsChannelId, context.getString(R.string.notification_channel_tips), NotificationManager.IMPORTANCE_HIGH
            )
            // High importance but silent: tips can pop up without playing a sound.
            notificationChannel.setSound(null, null)
            notificationManager.createNotificationChannel(notificationChannel)

            notificationChannel = NotificationChannel(
                monitoringChannelId, context.getString(R.string.notification_channel_monitoring), NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(notificationChannel)

            // The channel for the ongoing foreground notification is silent and shows no launcher
            // badge, because it stays up for the whole monitoring session.
            notificationChannel = NotificationChannel(
                foregroundChannelId,
                context.getString(R.string.notification_channel_foreground_monitoring),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.setSound(null, null)
            notificationChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Kept for callers that use the name buildNotification; it passes straight through, including
     * the null result.
     */
    @JvmOverloads
    fun buildNotification(isRestart: Boolean): Notification? = buildForegroundNotification(isRestart)

    /**
     * Returns null when the state for the current station type matches what was last recorded, and
     * otherwise records the new state and returns a notification with FLAG_FOREGROUND_SERVICE set.
     * Pass isRestart = true when the notification must be rebuilt whatever the state, because its
     * earlier copy is no longer shown.
     */
    fun buildForegroundNotification(isRestart: Boolean = false): Notification? {
        // Wipes the stored type and state, so the comparison below starts from nothing and the
        // caller gets a fresh notification.
        if (isRestart) {
            ForegroundNotificationStateHolder.currentType = null
            ForegroundNotificationStateHolder.currentState.clear()
        }

        // The baby station is checked first, so if both stations report active the baby layout
        // wins; createBuilder checks in the same order, so the tap target matches the layout.
        val type = when {
            Stations.BabyStation.isActive() -> ForegroundNotificationType.BABY_STATION
            // When connected, more than one connected baby station switches to the summary layout;
            // exactly one, or none, uses the single-baby layout. The parent station counts as
            // offline whenever its connection state is anything other than CONNECTED.
            Stations.ParentStation.isActive() -> when {
                Stations.ParentStation.parentStation.connection.state == XmppConnection.XmppConnectionState.CONNECTED -> {
                    if (Stations.ParentStation.parentStation.connectedStations.size > 1) {
                        ForegroundNotificationType.PARENT_STATION_MULTI_BABY
                    } else {
                        ForegroundNotificationType.PARENT_STATION_ONLINE
                    }
                }
                else -> ForegroundNotificationType.PARENT_STATION_OFFLINE
            }
            else -> ForegroundNotificationType.UNKNOWN
        }

        // Every branch checks with the holder before building and records the new state before
        // returning, so a failure later in building still leaves the state recorded.
        val builder = when (type) {
            ForegroundNotificationType.PARENT_STATION_ONLINE -> {
                // Assumes a current session exists whenever the parent station is connected with
                // at most one station; a null session throws here.
                val session = Stations.ParentStation.parentStation.multiParentStation.currentSession!!
                val state = session.stateProxy.currentState
                val isInError = state.error != null
                val isAwake = state.voiceState == VoiceState.NOISY
                val isMoving = state.motionState == MotionState.MOTION_DETECTED
                // The activity processor is optional; without one there is no last activity time,
                // and the idle message line is hidden further down.
                val recentActivityProcessor = session.stateProxy.activityProcessor.orElse(null)
                val lastActivityTime = recentActivityProcessor?.lastActivityTime
                val lastActivityType = state.recentActivityType
                val avatar = state.avatar

                // Only these values decide whether a rebuild is needed. The time is cut to whole
                // minutes, so the notification changes at most once a minute for the elapsed-time
                // text: for example 125000 ms and 179999 ms both give 2, and a missing time counts
                // as 0.
                val currentState = hashMapOf(
                    "isInError" to isInError,
                    "isAwake" to isAwake,
                    "isMoving" to isMoving,
                    "lastActivityTime" to (lastActivityTime ?: 0L) / 60000,
                    "lastActivityType" to lastActivityType,
                    "avatar" to avatar
                )

                // If nothing changed, the method returns null before any views are built and the
                // stored state stays as it is.
                val needsUpdate = ForegroundNotificationStateHolder.hasChanged(type, currentState)

                if (!needsUpdate) return null

                // Recorded before building, so the next call compares against this state even if
                // building fails.
                ForegroundNotificationStateHolder.updateState(type, currentState)

                // Custom RemoteViews replace the standard layout: the collapsed view is shown in
                // the shade and the expanded view when the user pulls it open. Both are filled
                // below with the same title and message.
                createBuilder().apply {
                    val expandedView = RemoteViews(context.packageName, R.layout.notification_monitoring_expanded)
                    val collapsedView = RemoteViews(context.packageName, R.layout.notification_monitoring_collapsed)
                    setCustomContentView(collapsedView)
                    setCustomBigContentView(expandedView)
                    // White text is the default for the colorized error, awake and motion states;
                    // the idle branch overrides it with theme colors because its background is not
                    // colorized.
                    val textPrimary = ContextCompat.getColor(context, R.color.white)
                    val textSubtitle = ContextCompat.getColor(context, R.color.white_70)
                    with(expandedView) {
                        setTextColor(R.id.tvTitle, textPrimary)
                        setTextColor(R.id.tvMessage, textSubtitle)
                        setTextColor(R.id.btnPrimary, textPrimary)
                        setTextColor(R.id.btnSecondary, textPrimary)
                    }
                    with(collapsedView) {
                        setTextColor(R.id.tvTitle, textPrimary)
                        setTextColor(R.id.tvMessage, textSubtitle)
                    }

                    // Every branch of the when below must assign each of these vals once; Kotlin
                    // rejects the code if a branch misses one.
                    val title: String?
                    val message: String?
                    val imageResId: Int?
                    val iconBitmap: Bitmap?
                    val backgroundColor: Int
                    // Only the secondary (mute) button varies; the primary (stop) button is always
                    // made visible further down.
                    val muteButtonVisibility: Int
                    // The error check comes first, so a session in error shows connection-lost
                    // even while noise or motion is also flagged.
                    when {
                        isInError -> {
                            title = context.getString(R.string.connection_lost_title)
                            message = context.getString(R.string.connection_lost_notification_message)
                            imageResId = R.drawable.ps_monitor_connection_lost
                            backgroundColor = ContextCompat.getColor(context, R.color.notification_awake_background)
                            setColor(backgroundColor)
                            setColorized(true)
                            muteButtonVisibility = View.GONE
                            iconBitmap = null
                        }
                        else -> {
                            // Preview bitmaps are redrawn only when no appearance has been cached
                            // yet or the avatar's appearance differs from the cached one;
                            // otherwise the bitmaps from an earlier call are reused.
                            if (NotificationAvatarPreviewHolder.lastAppearance == null || avatar?.appearance != NotificationAvatarPreviewHolder.lastAppearance) {
                                // From here on the avatar must be non-null: this line and the
                                // title calls below dereference it.
                                val appearance = avatar!!.appearance
                                val profileImage = avatar.imageName
                                // A profile photo is used only when the preview mode asks for it
                                // and a non-blank image name is set; anything that fails to decode
                                // as a BitmapDrawable falls back to the animation frames.
                                val drawable = if (avatar.avatarPreviewMode == AvatarPreviewMode.PROFILE_IMAGE && !profileImage.isNullOrBlank()) {
                                    Drawable.createFromPath(FileManager.getInstance().getFileUrl(profileImage).file) as? BitmapDrawable
                                } else null
                                if (drawable != null) {
                                    // Create a circular icon from the profile image
                                    val targetSize = NotificationAvatarPreviewHolder.imageSize
                                    // The photo is drawn onto a square bitmap of the holder's
                                    // fixed size, so the notification always gets a bitmap of the
                                    // same size.
                                    val outputBitmap = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888)
                                    val canvas = Canvas(outputBitmap)
                                    // The left inset is dpToPx(12) and the top and bottom insets
                                    // are dpToPx(6) each, so the oval's width and height both
                                    // shrink by the same total of padding; all the horizontal
                                    // padding sits on the left.
                                    val horizontalPadding = AndroidUtils.dpToPx(12f).toFloat()
                                    val verticalTopPadding = AndroidUtils.dpToPx(6f).toFloat()
                                    val verticalBottomPadding = AndroidUtils.dpToPx(6f).toFloat()
                                    // The right edge runs to the full width, so the image hugs the
                                    // right side of the square.
                                    val dstRect = RectF(horizontalPadding, verticalTopPadding, targetSize.toFloat(), (targetSize.toFloat() - verticalBottomPadding))
                                    val paint = Paint().apply { isAntiAlias = true }
                                    // First pass: paints an opaque oval, which becomes the mask.
                                    canvas.drawOval(dstRect, paint)
                                    // SRC_IN keeps the incoming pixels only where the destination
                                    // already has alpha, so the photo drawn next is clipped to the
                                    // oval.
                                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                                    val srcRect = Rect(0, 0, drawable.bitmap.width, drawable.bitmap.height)
                                    // The whole source photo is scaled into the oval's rectangle
                                    // without keeping its aspect ratio, so a non-square photo is
                                    // stretched to fit.
                                    canvas.drawBitmap(drawable.bitmap, srcRect, dstRect, paint)

                                    // A photo avatar looks the same in every state, so the three
                                    // state bitmaps share this one instance.
                                    NotificationAvatarPreviewHolder.idleBitmap = outputBitmap
                                    NotificationAvatarPreviewHolder.awakeBitmap = outputBitmap
                                    NotificationAvatarPreviewHolder.motionBitmap = outputBitmap
                                } else {
                                    // Render preview frames from the Lottie animations
                                    val isBarkio = BuildConfig.isBarkio

                                    val motionDrawable = NotificationAvatarPreviewHolder.motionDrawable
                                    val awakeDrawable = NotificationAvatarPreviewHolder.awakeDrawable
                                    val idleDrawable = NotificationAvatarPreviewHolder.idleDrawable

                                    // Only this build flavor swaps Lottie compositions per dog
                                    // breed; other flavors render whatever the three holder
                                    // drawables already contain.
                                    if (isBarkio) {
                                        // Loads compositions in these cases: on the first render
                                        // the breed is not DEFAULT, or on a later render the breed
                                        // differs from the cached one. The first render with the
                                        // DEFAULT breed, and any change that keeps the same breed,
                                        // skip loading. The casts assume this flavor always uses
                                        // DogAvatarAppearance.
                                        val needPrepareDrawable = !(NotificationAvatarPreviewHolder.lastAppearance == null && (appearance as DogAvatarAppearance).dogBreed == DogBreed.DEFAULT) && (NotificationAvatarPreviewHolder.lastAppearance == null || (NotificationAvatarPreviewHolder.lastAppearance as DogAvatarAppearance).dogBreed != (appearance as DogAvatarAppearance).dogBreed)
                                        if (needPrepareDrawable) {
                                            System.currentTimeMillis()
                                            val breed = (appearance as DogAvatarAppearance).dogBreed
                                            // Loads synchronously on the calling thread, three
                                            // times in a row, so this branch blocks until all
                                            // three assets are parsed.
                                            var lottieCompositionAsync = LottieCompositionFactory.fromAssetSync(MyApp.appContext, breed.awakeAnimation())
                                            awakeDrawable.setComposition(lottieCompositionAsync.value)
                                            // Each animation is fixed at frame 180 before
                                            // rendering, so the preview shows that single frame
                                            // rather than a playing animation.
                                            awakeDrawable.setFrame(180)
                                            lottieCompositionAsync = LottieCompositionFactory.fromAssetSync(MyApp.appContext, breed.idleAnimation(MyApp.appContext))
                                            idleDrawable.setComposition(lottieCompositionAsync.value)
                                            idleDrawable.setFrame(180)
                                            lottieCompositionAsync = LottieCompositionFactory.fromAssetSync(MyApp.appContext, breed.motionAnimation(MyApp.appContext))
                                            motionDrawable.setComposition(lottieCompositionAsync.value)
                                            motionDrawable.setFrame(180)
                                            System.currentTimeMillis()
                                        }
                                    }
                                    // Rendered every time the appearance changes, even when the
                                    // compositions were not reloaded, so changes to the appearance
                                    // other than the breed still show in the previews.
                                    NotificationAvatarPreviewHolder.idleBitmap = NotificationAvatarPreviewHolder.renderPreview(idleDrawable, appearance)
                                    NotificationAvatarPreviewHolder.awakeBitmap = NotificationAvatarPreviewHolder.renderPreview(awakeDrawable, appearance)
                                    NotificationAvatarPreviewHolder.motionBitmap = NotificationAvatarPreviewHolder.renderPreview(motionDrawable, appearance)
                                }
                                // Cached only after all three bitmaps are set; the check above
                                // compares against this value.
                                NotificationAvatarPreviewHolder.lastAppearance = appearance
                            }

                            when {
                                // When awake and moving are both flagged, awake wins. In both
                                // alert states the message is null and the collapsed message line
                                // is hidden, so only the title shows.
                                isAwake -> {
                                    title = avatar.awakeTitle()
                                    message = null
                                    iconBitmap = NotificationAvatarPreviewHolder.awakeBitmap
                                    backgroundColor = ContextCompat.getColor(context, R.color.notification_awake_background)
                                    setColor(backgroundColor)
                                    setColorized(true)
                                    collapsedView.setViewVisibility(R.id.tvMessage, View.GONE)
                                }
                                isMoving -> {
                                    title = avatar.motionTitle()
                                    message = null
                                    iconBitmap = NotificationAvatarPreviewHolder.motionBitmap
                                    backgroundColor = ContextCompat.getColor(context, R.color.notification_motion_background)
                                    setColor(backgroundColor)
                                    setColorized(true)
                                    collapsedView.setViewVisibility(R.id.tvMessage, View.GONE)
                                }
                                else -> {
                                    title = avatar.idleTitle()
                                    // With no activity processor, or no recorded activity, the
                                    // collapsed message line is hidden. Otherwise the text names
                                    // the latest activity kind and its age.
                                    message = when (lastActivityTime) {
                                        null -> {
                                            collapsedView.setViewVisibility(R.id.tvMessage, View.GONE)
                                            null
                                        }
                                        else -> {
                                            // Every activity type except MOTION, null included, is
                                            // reported as noise.
                                            val activityTitle = when (lastActivityType) {
                                                RecentActivityProcessor.RecentActivityType.MOTION -> R.string.last_movement
                                                else -> R.string.ps_last_noise
                                            }
                                            // Measured from the current clock, so the text is only
                                            // as fresh as the last rebuild. Rebuilds happen when
                                            // the minute value in the state map changes.
                                            val timeDiff = System.currentTimeMillis() - lastActivityTime
                                            context.getString(activityTitle, TimeFormatter.formatElapsedMillis(timeFormatter, timeDiff))
                                        }
                                    }
                                    iconBitmap = NotificationAvatarPreviewHolder.idleBitmap
                                    // Used only for the manual background below Android 8.0; on
                                    // newer versions the non-colorized notification keeps the
                                    // system background.
                                    backgroundColor = ContextCompat.getColor(context, R.color.fragment_background)
                                    setColorized(false)
                                    val primaryColor = ContextCompat.getColor(context, R.color.title_text_color)
                                    val secondaryColor = ContextCompat.getColor(context, R.color.subtitle_text_color)
                                    val primaryLightColor = ContextCompat.getColor(context, R.color.primary_on_surface)
                                    // Replaces the white text set earlier, which would not show on
                                    // a light, non-colorized background.
                                    with(expandedView) {
                                        setTextColor(R.id.tvTitle, primaryColor)
                                        setTextColor(R.id.tvMessage, secondaryColor)
                                        setTextColor(R.id.btnPrimary, primaryLightColor)
                                        setTextColor(R.id.btnSecondary, primaryLightColor)
                                    }
                                    with(collapsedView) {
                                        setTextColor(R.id.tvTitle, primaryColor)
                                        setTextColor(R.id.tvMessage, secondaryColor)
                                    }
                                }
                            }
                            // Accounts flagged by CloudAccount.isRestricted() get no mute button;
                            // the error branch always hides it.
                            muteButtonVisibility = if (CloudAccount.isRestricted()) View.GONE else View.VISIBLE
                            imageResId = null
                        }
                    }

                    // The standard title and text are set as well as the custom views, so anything
                    // that does not draw the custom layout still has content.
                    setContentTitle(title)
                    setContentText(message)
                    expandedView.setTextViewText(R.id.tvTitle, title)
                    expandedView.setTextViewText(R.id.tvMessage, message)
                    expandedView.setViewVisibility(R.id.btnPrimary, View.VISIBLE)
                    // Visibility comes from the branch above: GONE in the error state or for
                    // restricted accounts, VISIBLE otherwise.
                    expandedView.setViewVisibility(R.id.btnSecondary, muteButtonVisibility)

                    // Read again rather than reusing the session from above; a null session gets
                    // the "mute" label.
                    val muteSession = Stations.ParentStation.parentStation.multiParentStation.currentSession
                    expandedView.setTextViewText(
                        R.id.btnSecondary,
                        if (muteSession != null && muteSession.audioReceiver.state.muted) {
                            context.getString(R.string.button_unmute)
                        } else {
                            context.getString(R.string.button_mute)
                        }
                    )

                    collapsedView.setTextViewText(R.id.tvTitle, title)
                    collapsedView.setTextViewText(R.id.tvMessage, message)

                    // Below Android 8.0 the layout gets its own padding and background
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        // Without DecoratedCustomViewStyle, older versions draw the custom layout
                        // edge to edge, so padding and the background color are applied to the
                        // root view here: 16dp on all sides when expanded, 16dp by 4dp when
                        // collapsed.
                        val paddingH = AndroidUtils.dpToPx(16f)
                        val paddingV = AndroidUtils.dpToPx(4f)
                        expandedView.setViewPadding(R.id.mainLayout, paddingH, paddingH, paddingH, paddingH)
                        collapsedView.setViewPadding(R.id.mainLayout, paddingH, paddingV, paddingH, paddingV)
                        expandedView.setInt(R.id.mainLayout, "setBackgroundColor", backgroundColor)
                        collapsedView.setInt(R.id.mainLayout, "setBackgroundColor", backgroundColor)
                    } else {
                        // From Android 8.0 the system adds the standard header, icon and
                        // background around the custom views.
                        setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    }

                    // In this branch exactly one of imageResId and iconBitmap is non-null: the
                    // resource in the error state, the avatar bitmap otherwise.
                    if (imageResId != null) {
                        expandedView.setImageViewResource(R.id.imageView, imageResId)
                        collapsedView.setImageViewResource(R.id.imageView, imageResId)
                    }
                    if (iconBitmap != null) {
                        expandedView.setImageViewBitmap(R.id.imageView, iconBitmap)
                        collapsedView.setImageViewBitmap(R.id.imageView, iconBitmap)
                    }

                    // Both buttons send broadcasts to NotificationActionsReceiver, which tells
                    // them apart by action string.
                    val stopIntent = Intent(context, NotificationActionsReceiver::class.java).apply {
                        action = "ACTION_STOP_MONITORING"
                    }
                    // Both PendingIntents use request code 0 but differ by action, so they stay
                    // separate. FLAG_UPDATE_CURRENT refreshes the extras of an existing match
                    // instead of creating another.
                    val stopPendingIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        stopIntent,
                        PendingIntentFlagsUtil.getFlags(PendingIntent.FLAG_UPDATE_CURRENT, true)
                    )

                    // Mute Action
                    val muteIntent = Intent(context, NotificationActionsReceiver::class.java).apply {
                        action = "ACTION_MUTE"
                    }
                    // The label set above shows mute or unmute, but the broadcast is the same
                    // ACTION_MUTE in both cases.
                    val mutePendingIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        muteIntent,
                        PendingIntentFlagsUtil.getFlags(PendingIntent.FLAG_UPDATE_CURRENT, true)
                    )

                    // Only the expanded view gets buttons; the collapsed layout has no clickable
                    // actions.
                    expandedView.setOnClickPendingIntent(R.id.btnPrimary, stopPendingIntent)
                    expandedView.setOnClickPendingIntent(R.id.btnSecondary, mutePendingIntent)
                }
            }

            // The summary for several babies depends only on how many stations are connected and
            // how many report an error; it shows nothing about any single baby's state.
            ForegroundNotificationType.PARENT_STATION_MULTI_BABY -> {
                val stations = Stations.ParentStation.parentStation.connectedStations
                val connectedCount = stations.size
                // Counts stations whose current state carries an error, however many that is.
                val errorCount = stations.count { it.stateProxy.currentState.error != null }

                val currentState = hashMapOf(
                    "stationsConnected" to connectedCount,
                    "stationsInError" to errorCount
                )

                // Same rule as the single-baby branch: unchanged counts give null and leave the
                // shown notification as it is.
                if (!ForegroundNotificationStateHolder.hasChanged(type, currentState)) return null

                ForegroundNotificationStateHolder.updateState(type, currentState)

                createBuilder().apply {
                    val title: String
                    val message: String?
                    if (errorCount > 0) {
                        // Custom views are built only in the error case; with no errors the
                        // notification uses the standard template.
                        val expandedView = RemoteViews(context.packageName, R.layout.notification_monitoring_expanded)
                        val collapsedView = RemoteViews(context.packageName, R.layout.notification_monitoring_collapsed)
                        setCustomBigContentView(expandedView)
                        setCustomContentView(collapsedView)
                        // The error message fills in the count as text, for example "2" when two
                        // of three connected stations are in error.
                        title = context.getString(R.string.multibaby_foreground_notification_title)
                        message = context.getString(R.string.multibaby_error_foreground_notification_message, errorCount.toString())
                        val textPrimary = ContextCompat.getColor(context, R.color.white)
                        val textSubtitle = ContextCompat.getColor(context, R.color.white_70)
                        val backgroundColor = ContextCompat.getColor(context, R.color.warning)
                        setColor(backgroundColor)
                        setColorized(true)
                        with(expandedView) {
                            setTextColor(R.id.tvTitle, textPrimary)
                            setTextColor(R.id.tvMessage, textSubtitle)
                            setTextColor(R.id.btnPrimary, textPrimary)
                            setTextColor(R.id.btnSecondary, textPrimary)
                        }
                        with(collapsedView) {
                            setTextColor(R.id.tvTitle, textPrimary)
                            setTextColor(R.id.tvMessage, textSubtitle)
                        }
                        expandedView.setTextViewText(R.id.tvTitle, title)
                        expandedView.setTextViewText(R.id.tvMessage, message)
                        expandedView.setViewVisibility(R.id.btnPrimary, View.GONE)
                        expandedView.setViewVisibility(R.id.btnSecondary, View.GONE)
                        collapsedView.setTextViewText(R.id.tvTitle, title)
                        collapsedView.setTextViewText(R.id.tvMessage, message)

                        // Below Android 8.0 the layout gets its own padding and background
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            val paddingH = AndroidUtils.dpToPx(16f)
                            val paddingV = AndroidUtils.dpToPx(4f)
                            expandedView.setViewPadding(R.id.mainLayout, paddingH, paddingH, paddingH, paddingH)
                            collapsedView.setViewPadding(R.id.mainLayout, paddingH, paddingV, paddingH, paddingV)
                            expandedView.setInt(R.id.mainLayout, "setBackgroundColor", backgroundColor)
                            collapsedView.setInt(R.id.mainLayout, "setBackgroundColor", backgroundColor)
                        }
                        expandedView.setImageViewResource(R.id.imageView, R.drawable.ps_monitor_connection_lost)
                        collapsedView.setImageViewResource(R.id.imageView, R.drawable.ps_monitor_connection_lost)
                    } else {
                        // No custom views are set here, so the DecoratedCustomViewStyle applied
                        // below has no custom content to wrap, and the standard title and text
                        // show.
                        title = context.getString(R.string.multibaby_foreground_notification_title)
                        message = context.getString(R.string.multibaby_foreground_notification_message)
                        // Turns off colorizing in case the builder carried it.
                        setColorized(false)
                    }
                    setContentTitle(title)
                    setContentText(message)
                    // Applied in both cases. In the error case it decorates the custom views on
                    // every version, so the manual padding above is added on top of it below
                    // Android 8.0.
                    setStyle(NotificationCompat.DecoratedCustomViewStyle())
                }
            }

            // The baby station passes an empty state, so whether it rebuilds depends only on what
            // hasChanged reports for this type.
            ForegroundNotificationType.BABY_STATION -> {
                // After a restart clears the holder, this returns true again and the notification
                // is rebuilt.
                if (!ForegroundNotificationStateHolder.hasChanged(ForegroundNotificationType.BABY_STATION, emptyMap())) return null

                ForegroundNotificationStateHolder.updateState(ForegroundNotificationType.BABY_STATION, emptyMap())

                createBuilder().apply {
                    setContentTitle(context.getString(R.string.ps_background_interruption_title))
                    setContentText(context.getString(R.string.bs_background_interruption_notification_message))
                }
            }

            else -> {
                // Covers UNKNOWN and any other type left over, with a plain notification that
                // shows only the app name.
                if (!ForegroundNotificationStateHolder.hasChanged(type, emptyMap())) return null

                ForegroundNotificationStateHolder.updateState(type, emptyMap())

                createBuilder().apply {
                    setContentTitle(context.getString(R.string.app_name))
                }
            }
        }

        // The foreground-service flag is set on the built Notification, after the builder, so it
        // applies whatever the branch.
        return builder.build().also {
            it.flags = it.flags or Notification.FLAG_FOREGROUND_SERVICE
        }
    }

    /**
     * Opens the given activity when tapped. Each call takes a new request code from the shared
     * counter, so earlier intents are never overwritten.
     */
    fun <T : Activity> createActivityPendingIntent(activityClass: Class<T>): PendingIntent {
        val intent = Intent(context, activityClass)
        intent.flags = 0x00020000
        // Flags come from PendingIntentFlagsUtil.getDefaultFlags, which keeps the mutability flags
        // in one place.
        return PendingIntent.getActivity(
            context,
            requestCodeCounter++,
            intent,
            PendingIntentFlagsUtil.getDefaultFlags()
        )
    }

    /**
     * The common base for every foreground notification: silent, ongoing, alerting only once, on
     * the foreground channel. Each call also makes a new content PendingIntent and advances the
     * shared counter.
     */
    fun createBuilder(): NotificationCompat.Builder {
        // The tap target follows the same order as the type choice in buildForegroundNotification:
        // baby station, then parent station, then the main screen.
        val pendingIntent = when {
            Stations.BabyStation.isActive() -> createActivityPendingIntent(BabyStationActivity::class.java)
            Stations.ParentStation.isActive() -> createActivityPendingIntent(ParentStationActivity::class.java)
            else -> createActivityPendingIntent(MainActivity::class.java)
        }

        // Branches may override the accent color and priority set here, for example with setColor
        // in the colorized states.
        return NotificationCompat.Builder(context, foregroundChannelId).apply {
            setColor(ContextCompat.getColor(context, R.color.primary_base))
            priority = NotificationCompat.PRIORITY_DEFAULT
            setWhen(System.currentTimeMillis())
            setSmallIcon(R.drawable.ic_notification)
            setContentIntent(pendingIntent)
            setSound(null)
            // Ongoing keeps the user from swiping it away while the foreground notification is
            // shown.
            setOngoing(true)
            // Rebuilds with the same ID update the content without sound or a new pop-up after the
            // first alert.
            setOnlyAlertOnce(true)
        }
    }

    /**
     * JvmOverloads generates Java overloads for the default channel and type. Each call posts a
     * new notification that opens the app's launch activity with the type passed as the
     * "notification_type" extra.
     */
    @JvmOverloads
    fun postNotification(title: String?, message: String?, channelId: String = baseChannelId, type: String = "default") {
        // Throws if the package has no launcher activity, because the result is force-unwrapped.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(
            context.packageName
        )!!.apply {
            // Clearing the package leaves only the launch component; RESET_TASK_IF_NEEDED replaces
            // every flag the launch intent came with.
            setPackage(null)
            flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            putExtra("notification_type", type)
        }
        // Takes a new request code from the shared counter, so each notice keeps its own
        // "notification_type" extra instead of overwriting an earlier pending intent.
        val pendingIntent = PendingIntent.getActivity(
            MyApp.appContext,
            requestCodeCounter++,
            launchIntent,
            PendingIntentFlagsUtil.getDefaultFlags()
        )

        // High priority, default sound and vibration, and big-text style apply below Android 8.0;
        // on newer versions the channel's settings decide importance and sound.
        val builder = NotificationCompat.Builder(context, channelId).apply {
            setSmallIcon(R.drawable.ic_notification)
            setTicker(title)
            setContentTitle(title)
            setContentText(message)
            setColor(ContextCompat.getColor(context, R.color.notification_notice))
            setContentIntent(pendingIntent)
            setAutoCancel(true)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            // Auto-cancel removes the notice once tapped.
            setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
            setStyle(NotificationCompat.BigTextStyle().bigText(message))
        }

        // Monitoring-channel notices share the ID that getNotificationId gives for a null device,
        // so each one replaces the one before. Other channels take the next ID in the running
        // sequence, which starts at Int.MIN_VALUE.
        val id = if (channelId == monitoringChannelId)
            // The sequence result is written back to lastId, so the next call continues from it
            // and notices stack instead of replacing each other.
            notificationIdHelper.getNotificationId(null)
        else
            notificationIdHelper.nextId(notificationIdHelper.lastId, Int.MIN_VALUE, -2147473649).also { notificationIdHelper.lastId = it }

        // notify with an ID already in use replaces that notification in place.
        notificationManager.notify(id, builder.build())
    }

    /**
     * Takes the push payload for one device event, identified by its "monitoringId", and posts a
     * single alert for it, plus a grouped awake/sleeping summary for the device where that
     * applies. Logs to Crashlytics when nothing is posted.
     */
    fun handleOfflineNotification(creationTime: Long, data: JSONObject) {
        // The device key is null when the payload has no monitoringId. A null key gets the shared
        // ID from getNotificationId and skips the summary step entirely.
        val jid = if (data.has("monitoringId")) data.getString("monitoringId") else null
        // Drops the payload only when all of these hold: the app is in the foreground, the parent
        // station is running, and the device is among its connected stations, because that
        // device's live state is already on screen.
        if (AppFocus.getInstance().appState.isInForeground() && jid != null && Stations.ParentStation.isActive()) {
            if (Stations.ParentStation.parentStation.connectedStations.any {
                    it.monitoringId == jid
                }
            ) {
                return
            }
        }

        // The per-device ID means a newer alert for the same device replaces the older one.
        val notificationId = notificationIdHelper.getNotificationId(jid)
        val title = OfflineModeNotificationFactory.getStringOrNull("title", data)
        val body = OfflineModeNotificationFactory.getStringOrNull("body", data)
        val type = OfflineModeNotificationFactory.getStringOrNull("type", data)
        val deviceJid = OfflineModeNotificationFactory.getStringOrNull("jid", data)

        // Below Android 7.0 sleeping and awake events are shown only in the grouped notification
        var notification: Notification? = null
        // Below Android 7.0, awake and sleeping events skip the single alert and appear only in
        // the summary. Example: type "awake" on Android 6.0 posts no single alert, but the summary
        // step still runs.
        val useDynamicUpdates = Build.VERSION.SDK_INT < Build.VERSION_CODES.N && (type == "sleeping" || type == "awake")
        // Inside this block, a null type or an unhandled type with blank title and body leaves
        // notification null, so no single alert is posted.
        if (useDynamicUpdates.not()) {
            val notificationBuilder = OfflineModeNotificationFactory.createBuilder(jid, deviceJid)
            // Grouping by device key bundles the single alerts under the summary built below;
            // older versions have no bundled groups.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationBuilder.setGroup(jid)
            }

            // For types without a case below, the payload's own title and body are used.
            if (type != null) {
                // Set to false when the branch builds its own Notification or has nothing to show;
                // then the shared priority, defaults and time below are skipped.
                var useBuilder = true
                when (type) {
                    "scheduledMonitoringTest" -> {
                        val deviceName = OfflineModeNotificationFactory.getStringOrNull("deviceName", data)
                        notificationBuilder.setContentTitle(context.getString(R.string.test_notification_title))
                        notificationBuilder.setContentText(context.getString(R.string.test_notification_text, deviceName))
                    }

                    "sleeping" -> {
                        // Name and sex may be missing; a missing sex stays null and
                        // getAvatarStateTitle picks the matching string variant.
                        val babyName = OfflineModeNotificationFactory.getStringOrNull("avatarName", data)
                        val avatarSex = OfflineModeNotificationFactory.getStringOrNull("avatarSex", data)
                        val detectedSex = avatarSex?.let { Sex.createFrom(it) }
                        val noiseTitle = OfflineModeNotificationFactory.getAvatarStateTitle(babyName, detectedSex, R.string.ps_is_sleeping, R.string.ps_male_is_sleeping, R.string.ps_female_is_sleeping)
                        notificationBuilder.setContentTitle(noiseTitle)
                    }

                    "motion" -> {
                        val imageUrl = OfflineModeNotificationFactory.getStringOrNull("imageUrl", data)
                        val motionTitle = context.getString(R.string.motion_detected_title)
                        notificationBuilder.setContentTitle(motionTitle)

                        // The picture is loaded on the calling thread; if it fails to load, the
                        // plain title alone is used.
                        if (imageUrl != null) {
                            val bitmap = OfflineModeNotificationFactory.loadBitmap(imageUrl)
                            if (bitmap != null) {
                                val style = NotificationCompat.BigPictureStyle()
                                style.bigPicture(bitmap)
                                notificationBuilder.setStyle(style)
                            }
                        }
                    }

                    "monitoringStoppedScheduled" -> {
                        val manager = UserNotificationsManager.getInstance()
                        // Clears the device's awake/sleeping history so the summary starts over.
                        // jid must be present for this type, or the force-unwrap throws.
                        OfflineModeNotificationFactory.awakeSleepingHolders.remove(jid!!)
                        // Looks the device up in the XMPP roster by the payload's "jid"; if it is
                        // not found the name passed to the message string is null.
                        val device = AppSession.getInstance().xmppClient.roster.findDevice(Jid.fromString(deviceJid))
                        val deviceNotificationName = device?.name
                        notificationBuilder.setContentTitle(context.getString(R.string.scheduled_monitoring_stopped_notification_title))
                        notificationBuilder.setContentText(context.getString(R.string.scheduled_monitoring_stopped_notification_message, deviceNotificationName))
                    }

                    "monitoringStopped" -> {
                        val manager = UserNotificationsManager.getInstance()
                        OfflineModeNotificationFactory.awakeSleepingHolders.remove(jid!!)
                        notificationBuilder.setContentTitle(context.getString(R.string.monitoring_stopped_dialog_title))
                        notificationBuilder.setContentText(context.getString(R.string.monitoring_stopped_dialog_message))
                    }

                    "awakeDuringError" -> {
                        val avatarName = OfflineModeNotificationFactory.getStringOrNull("avatarName", data)
                        val avatarSex = OfflineModeNotificationFactory.getStringOrNull("avatarSex", data)
                        // Missing durations count as 0 before formatting, so the text still shows,
                        // with a zero duration.
                        val errorDuration = if (data.has("errorDuration")) {
                            data.getLong("errorDuration")
                        } else null
                        val noiseDuration = if (data.has("noiseDuration")) {
                            data.getLong("noiseDuration")
                        } else null
                        val formatter = TimeFormatter.create()
                        val errorDurationText = formatter.formatDuration(errorDuration ?: 0L, false)
                        val titleText = context.getString(R.string.notification_awake_during_error_title, errorDurationText)
                        val text = formatter.formatShortDuration(noiseDuration ?: 0L, false)
                        // No name gives the generic text; a name with sex FEMALE gives the female
                        // text; any other name, with unknown or missing sex included, gives the
                        // male text.
                        val messageText = when {
                            avatarName == null -> {
                                context.getString(R.string.notification_awake_during_error_text, text)
                            }
                            avatarSex != null && Sex.createFrom(avatarSex) == Sex.FEMALE -> {
                                context.getString(R.string.notification_awake_during_error_text_female, avatarName, text)
                            }
                            else -> {
                                context.getString(R.string.notification_awake_during_error_text_male, avatarName, text)
                            }
                        }
                        notificationBuilder.setContentTitle(titleText)
                        notificationBuilder.setContentText(messageText)
                    }

                    "lowBattery" -> {
                        notificationBuilder.setContentTitle(context.getString(R.string.very_low_battery_dialog_title))
                        notificationBuilder.setContentText(context.getString(R.string.very_low_battery_dialog_message))
                    }

                    "awake" -> {
                        val avatarName = OfflineModeNotificationFactory.getStringOrNull("avatarName", data)
                        val avatarSex = OfflineModeNotificationFactory.getStringOrNull("avatarSex", data)
                        val audioUrl = OfflineModeNotificationFactory.getStringOrNull("audioUrl", data)
                        val thumbnailUrl = OfflineModeNotificationFactory.getStringOrNull("imageUrl", data)
                        val playingState = OfflineModeNotificationFactory.PlayingState.NOT_PLAYING
                        // The factory builds the whole awake notification, here always not
                        // playing, so the shared defaults below are not applied to it. jid must be
                        // present for this type.
                        notification = OfflineModeNotificationFactory.createAwakeNotification(notificationId, jid!!, deviceJid, creationTime, avatarName, avatarSex, audioUrl, playingState, thumbnailUrl)
                        useBuilder = false
                    }

                    "monitoringStartedScheduled" -> {
                        val device = AppSession.getInstance().xmppClient.roster.findDevice(Jid.fromString(deviceJid))
                        val deviceNotificationName = device?.name
                        notificationBuilder.setContentTitle(context.getString(R.string.scheduled_monitoring_started_notification_title))
                        notificationBuilder.setContentText(context.getString(R.string.scheduled_monitoring_started_notification_message, deviceNotificationName))
                    }

                    else -> if (title.isNullOrBlank() && body.isNullOrBlank()) {
                        // A payload of unknown type with neither title nor body shows nothing as a
                        // single alert; only the summary step may still post.
                        useBuilder = false
                    } else {
                        notificationBuilder.setContentTitle(title)
                        notificationBuilder.setContentText(body)
                    }
                }

                // The payload's creation time is the shown time, so late deliveries show when the
                // event happened rather than when it arrived.
                if (useBuilder) {
                    notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH
                    notificationBuilder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
                    notificationBuilder.setWhen(creationTime)
                    notification = notificationBuilder.build()
                }
            }
        }
        // Posted under the per-device ID, replacing the device's previous single alert.
        if (notification != null) {
            notificationManager.notify(notificationId, notification)
        }

        // Check if we have to add it to multiActivity notification
        var multiActivityNotification: Notification? = null
        // The summary is keyed by the same device key: one summary per device, under its own ID
        // from getSummaryNotificationId.
        if (jid != null) {
            val multiNotificationId = notificationIdHelper.getSummaryNotificationId(jid)
            val notificationBuilder = OfflineModeNotificationFactory.createBuilder(jid, deviceJid)
            // Below Android 7.0 the summary is built only for awake and sleeping. From 7.0 it is
            // built for every type, so it always sits above the grouped single alerts.
            val skipSummary = Build.VERSION.SDK_INT < Build.VERSION_CODES.N && type != "sleeping" && type != "awake"
            if (skipSummary.not()) {
                // The history list is created on first use and lives in a map shared across calls,
                // so it keeps growing until a monitoringStopped or monitoringStoppedScheduled
                // payload for the device removes it.
                if (OfflineModeNotificationFactory.awakeSleepingHolders.containsKey(jid).not()) {
                    OfflineModeNotificationFactory.awakeSleepingHolders[jid] = ArrayList()
                }
                // Force-unwrap is valid because the entry was just ensured above.
                val animationHolders = OfflineModeNotificationFactory.awakeSleepingHolders[jid]!!

                // Build list of notifications
                val inboxStyle = NotificationCompat.InboxStyle()
                val babyName = OfflineModeNotificationFactory.getStringOrNull("avatarName", data)
                val avatarSex = OfflineModeNotificationFactory.getStringOrNull("avatarSex", data)
                val detectedSex = avatarSex?.let { Sex.createFrom(it) }

                // Lines come from the history before the new event is added, so the newest event
                // is the title and older ones are the list lines, newest first. All lines use the
                // sex from the current payload, not the sex at the time of each event.
                for (holder in animationHolders) {
                    val time = TimeFormatter.create().formatTime(holder.time)
                    // Any held type other than "sleeping" reads as awake; only those two types are
                    // ever added.
                    val stateMessage = if (holder.type == "sleeping") {
                        when (detectedSex) {
                            Sex.FEMALE -> context.getString(R.string.female_sleeping_title)
                            else -> context.getString(R.string.male_sleeping_title)
                        }
                    } else {
                        when (detectedSex) {
                            Sex.FEMALE -> context.getString(R.string.female_awake_title)
                            else -> context.getString(R.string.male_awake_title)
                        }
                    }
                    // Each line is the event time and the state joined by a middle dot.
                    inboxStyle.addLine("$time \u00b7 $stateMessage")
                }

                // Add new activity
                var notificationText = ""
                // Only awake and sleeping events join the history and set a title. For any other
                // type the summary title stays empty, and the lines show only past events.
                if (type == "awake" || type == "sleeping") {
                    // Inserted at index 0 so the list stays newest first for the next call.
                    animationHolders.add(0, OfflineModeNotificationFactory.AwakeSleepingNotificationHolder(creationTime, type))
                    notificationText = if (type == "sleeping") {
                        OfflineModeNotificationFactory.getAvatarStateTitle(babyName, detectedSex, R.string.ps_is_sleeping, R.string.ps_male_is_sleeping, R.string.ps_female_is_sleeping)
                    } else {
                        OfflineModeNotificationFactory.getAvatarStateTitle(babyName, detectedSex, R.string.ps_is_awake, R.string.ps_male_is_awake, R.string.ps_female_is_awake)
                    }
                }

                // Build notification
                notificationBuilder.setContentTitle(notificationText)
                notificationBuilder.setStyle(inboxStyle)
                notificationBuilder.setGroup(jid)
                notificationBuilder.setGroupSummary(true)
                notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
                notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH

                // Add counter to description
                val notificationCount = animationHolders.size - 1
                // Counts the events besides the newest one. Example: two held events plus a new
                // "awake" gives size 3 and count 2, shown as "2 more". With one event the count is
                // 0 and no text is set.
                if (notificationCount > 0) {
                    val message = context.resources.getQuantityString(R.plurals.notification_title_more_activities, notificationCount, notificationCount)
                    notificationBuilder.setContentText(message)
                }

                notificationBuilder.setWhen(creationTime)
                // Built and posted even when the history is empty, for example just after a
                // monitoringStopped payload cleared it on Android 7.0 or later.
                multiActivityNotification = notificationBuilder.build()
            }

            // Posted after the single alert so the group summary and its child are both present;
            // reusing the summary ID updates it in place.
            if (multiActivityNotification != null) {
                notificationManager.notify(multiNotificationId, multiActivityNotification)
            }
        }
        // Reached when the payload was filtered out below Android 7.0 or had nothing to show; the
        // raw payload is logged for diagnosis.
        if (notification == null && multiActivityNotification == null) {
            CrashlyticsLogger.log("Received offline mode notification, nothing to show!\r\ndata: $data")
        }
    }
}
