package com.eldalix.android.ttmonitor.extensions

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.eldalix.android.ttmonitor.activity.MainActivity
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser
import com.eldalix.ttm.backend.common.tasks.stations.sender.Camera
import java.util.Locale

/**
 * The blinking of the baby station's "monitoring runs" dot: the view fades out and in, once a
 * second, until the animator ends.
 */
fun createRunningAnimator(view: View): ValueAnimator =
    ValueAnimator.ofFloat(1f, 0.2f).apply {
        duration = 500L
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { view.alpha = it.animatedValue as Float }
        start()
    }

/** The view's size in pixels (x the width, y the height). */
fun viewSize(view: View): Point = Point(view.width, view.height)

/** The zoom of a camera as the baby station's zoom button shows it, e.g. "0.5x", "1x", "2x". */
fun Camera.toLabel(): String =
    if (zoomLevel % 1f == 0f) "${zoomLevel.toInt()}x" else String.format(Locale.US, "%.1fx", zoomLevel)

/** Logs the family account out and goes back to the home hub. */
fun Activity.logout() {
    ParseCurrentUser.instance.logout()
    startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    finish()
}

/** Sets a Lottie property (a colour, an opacity) on every layer of the animation. */
fun <T> LottieAnimationView.setLottieProperty(property: T, value: T) {
    addValueCallback(KeyPath("**"), property, LottieValueCallback(value))
}
