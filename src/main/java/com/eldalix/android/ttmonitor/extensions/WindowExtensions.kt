package com.eldalix.android.ttmonitor.extensions

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.eldalix.android.ttmonitor.utils.AndroidUtils

/*
 * The app draws behind the system bars (edge to edge); each screen keeps its content clear of them
 * by padding its root view with the bars' (and display cutout's) insets.
 */

/** Draws the window behind transparent system bars (or back inside them). */
fun Window.setEdgeToEdge(enabled: Boolean) {
    WindowCompat.setDecorFitsSystemWindows(this, !enabled)
    if (enabled) {
        statusBarColor = Color.TRANSPARENT
        navigationBarColor = Color.TRANSPARENT
    }
}

/** Pads [view] by the system bars' insets, on top of the padding its layout gives it. */
fun Window.applyInsets(view: View) {
    val left = view.paddingLeft
    val top = view.paddingTop
    val right = view.paddingRight
    val bottom = view.paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom)
        insets
    }
    ViewCompat.requestApplyInsets(view)
}

fun Window.applySystemBarInsets(view: View) = applyInsets(view)

fun Window.updateWindowForView(view: View) = applyInsets(view)

/** Edge to edge, with [view] kept clear of the system bars. */
fun Window.setupWithView(view: View) {
    setEdgeToEdge(true)
    applyInsets(view)
}

/** As [setupWithView], and the window shrinks above the keyboard (forms). */
fun Window.adjustWindow(view: View) {
    setupWithView(view)
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
}

/**
 * A screen's window: edge to edge, content clear of the bars; dark bar icons on the light screens,
 * light ones on the parent station's dark screens.
 */
fun Window.setupWindow(view: View, isParentStationActivity: Boolean) {
    setupWithView(view)
    WindowCompat.getInsetsController(this, view).isAppearanceLightStatusBars =
        !isParentStationActivity && !view.resources.configuration.isNightMode()
}

fun Window.setupSystemBars(view: View, isParentStation: Boolean) = setupWindow(view, isParentStation)

/** Full screen: the bars are hidden (swiping shows them for a while) and [view] gets no insets. */
fun Window.setupFullscreenInsets(view: View, isFullscreen: Boolean) {
    if (!isFullscreen) {
        showSystemBars(context)
        applyInsets(view)
        return
    }
    setEdgeToEdge(true)
    hideSystemBars(context)
    removeParentFullscreenInsets(view)
}

/** Stops padding [view] by the system bars' insets. */
fun Window.removeParentFullscreenInsets(view: View) {
    ViewCompat.setOnApplyWindowInsetsListener(view, null)
    view.setPadding(0, 0, 0, 0)
}

fun Window.hideSystemBars(context: Context) {
    WindowCompat.getInsetsController(this, decorView).apply {
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(WindowInsetsCompat.Type.systemBars())
    }
}

fun Window.showSystemBars(context: Context) {
    WindowCompat.getInsetsController(this, decorView).show(WindowInsetsCompat.Type.systemBars())
}

/** Colours the status and navigation bars for the screen [view] belongs to. */
fun Window.setSystemBarColors(view: View, @ColorRes statusBarColorRes: Int, @ColorRes navigationBarColorRes: Int) {
    statusBarColor = ContextCompat.getColor(view.context, statusBarColorRes)
    navigationBarColor = ContextCompat.getColor(view.context, navigationBarColorRes)
}

/** A dialog window: full screen on phones, a centred 600 dp panel on tablets. */
fun Window.applyWindowSize(context: Context) {
    if (AndroidUtils.isTablet(context.resources)) {
        setLayout(AndroidUtils.dpToPx(600f), ViewGroup.LayoutParams.WRAP_CONTENT)
    } else {
        setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}

/** Touches go to [handler] first; those it does not consume reach the window as before. */
fun Window.setOnDispatchTouchEvent(handler: (MotionEvent) -> Boolean) {
    val original = callback
    callback = object : Window.Callback by original {
        override fun dispatchTouchEvent(event: MotionEvent): Boolean =
            handler(event) || original.dispatchTouchEvent(event)
    }
}

fun Window.setStatusBarColor(context: Context, @ColorRes color: Int) {
    statusBarColor = ContextCompat.getColor(context, color)
}

fun Window.setWindowBackground(context: Context, @ColorRes color: Int) {
    setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, color)))
}
