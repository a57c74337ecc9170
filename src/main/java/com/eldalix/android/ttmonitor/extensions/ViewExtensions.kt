package com.eldalix.android.ttmonitor.extensions

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.Toolbar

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
