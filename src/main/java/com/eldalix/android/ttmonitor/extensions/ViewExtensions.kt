package com.eldalix.android.ttmonitor.extensions

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Point
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

fun View.setOnClickAction(action: () -> Unit) {
    setOnClickListener { action() }
}

fun View.setOnClick(action: () -> Unit) = setOnClickAction(action)

fun View.onClick(action: () -> Unit) = setOnClickAction(action)

fun View.onClick(listener: View.OnClickListener) = setOnClickListener(listener)

/** Taps closer together than this are one tap: a double tap must not run an action twice. */
const val SAFE_CLICK_INTERVAL_MS = 600L

/** Runs [action] on a tap, ignoring further taps for [SAFE_CLICK_INTERVAL_MS]. */
fun View.setOnSafeClickListener(action: () -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= SAFE_CLICK_INTERVAL_MS) {
            lastClick = now
            action()
        }
    }
}

fun View.setSafeOnClickListener(action: () -> Unit) = setOnSafeClickListener(action)

fun View.onSafeClick(action: () -> Unit) = setOnSafeClickListener(action)

fun Toolbar.setNavigationClickListener(listener: View.OnClickListener) = setNavigationOnClickListener(listener)

fun Toolbar.setNavigationListener(listener: View.OnClickListener) = setNavigationOnClickListener(listener)

/** The view's top-left corner on the screen. */
fun View.locationOnScreen(): Point {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return Point(location[0], location[1])
}

fun View.getLocation(): Point = locationOnScreen()

val View.locationOf: Point
    get() = locationOnScreen()

val View.positionOf: Point
    get() = locationOnScreen()

/** Shows [drawable] tinted in [color]. */
fun ImageView.setTintedImage(@DrawableRes drawable: Int, @ColorRes color: Int) {
    setImageResource(drawable)
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, color)))
}

fun ImageView.setImageWithTint(@DrawableRes drawable: Int, @ColorRes color: Int) = setTintedImage(drawable, color)

/** Fades the image out and in again, endlessly, until the returned animator is ended. */
fun ImageView.startBlinkingAnimation(): ValueAnimator =
    ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f).apply {
        duration = 500L
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        start()
    }
