package com.eldalix.android.ttmonitor.extensions

import android.content.Context
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.notification.OfflineModeNotificationFactory
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.DogBreed
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar

/** Asset file of a pet avatar's animation in one state: avatars/<breed>_<state>.json. */
private fun DogBreed.animationAsset(state: String): String = "avatars/${name.lowercase()}_$state.json"

/** The pet's awake (barking, crying) animation. */
fun DogBreed.awakeAnimation(): String = animationAsset("awake")

/** The pet's resting animation (the context is the caller's; the asset name needs none of it). */
fun DogBreed.idleAnimation(context: Context): String = animationAsset("idle")

/** The pet's moving animation. */
fun DogBreed.motionAnimation(context: Context): String = animationAsset("motion")

private val StationAvatar.titleName: String?
    get() = name?.takeIf { it.isNotEmpty() }

/** "<name> is awake" in the form of the avatar's sex; without a name, the neutral title. */
fun StationAvatar.awakeTitle(): String = OfflineModeNotificationFactory.getAvatarStateTitle(
    titleName, sex, R.string.ps_is_awake, R.string.ps_male_is_awake, R.string.ps_female_is_awake
)

/** "<name> is sleeping" in the form of the avatar's sex; without a name, the neutral title. */
fun StationAvatar.idleTitle(): String = OfflineModeNotificationFactory.getAvatarStateTitle(
    titleName, sex, R.string.ps_is_sleeping, R.string.ps_male_is_sleeping, R.string.ps_female_is_sleeping
)

/** The motion title; it names no avatar. */
fun StationAvatar.motionTitle(): String = MyApp.appContext.getString(R.string.motion_detected_title)
