package com.eldalix.android.ttmonitor.extensions

import android.content.Context
import android.graphics.Color
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.ttm.backend.common.tasks.stations.sender.Camera
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.AvatarAppearance
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.DogBreed
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar

/** The avatar's look, under the name the parent station's previews read. */
val StationAvatar.avatarAppearance: AvatarAppearance
    get() = appearance

/** "… is sleeping": the station's resting state in the previews. */
fun StationAvatar.restingDescription(): String = idleTitle()

/** "… is awake": the station's noisy state in the previews. */
fun StationAvatar.awakeDescription(): String = awakeTitle()

/** "Motion detected": the station's motion state in the previews. */
fun StationAvatar.motionDescription(): String = motionTitle()

/** The dog's resting animation (its idle one). */
fun DogBreed.restingAnimation(context: Context): String = idleAnimation(context)

/** Sets a colour property of every layer of the animation. */
fun LottieAnimationView.setColorProperty(property: Int, color: Int) {
    addValueCallback(KeyPath("**"), property, LottieValueCallback(color))
}

/** The elapsed time in this formatter's form (as TimeFormatter.formatElapsedMillis). */
fun TimeFormatter.formatElapsedMillis(elapsedMillis: Long): String = TimeFormatter.formatElapsedMillis(this, elapsedMillis)

/** The device's colour (its presence's "color"), when it names one. */
val XmppDevice.color: String?
    get() = presence?.payload?.optString("color")?.takeIf { it.isNotEmpty() }

/** The colour a "#RRGGBB" text names; without one, the app's text colour. */
fun String?.toColorInt(): Int =
    try {
        if (this == null) DEFAULT_TEXT_COLOR else Color.parseColor(this)
    } catch (e: IllegalArgumentException) {
        DEFAULT_TEXT_COLOR
    }

private const val DEFAULT_TEXT_COLOR = 0xFF1B2430.toInt()

/** The short label of a camera in the camera selector: its zoom ("2x") or, without one, its name. */
fun Camera.cameraLabel(): String =
    if (zoomLevel > 0f) {
        (if (zoomLevel % 1f == 0f) zoomLevel.toInt().toString() else zoomLevel.toString()) + "x"
    } else {
        name
    }

/** The camera's id, under the name the camera selector reads. */
val Camera.cameraId: String
    get() = id
