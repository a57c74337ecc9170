package com.eldalix.android.ttmonitor.extensions

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The touch hook of dialogs (debug console): what it consumes never reaches the screen. */
@RunWith(RobolectricTestRunner::class)
class WindowExtensionsTest {

    @Test
    fun touchHookSeesTouchesFirstAndPassesOnWhatItDoesNotConsume() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val touchesOnScreen = mutableListOf<Int>()
        activity.setContentView(View(activity).apply {
            setOnTouchListener { _, event -> touchesOnScreen += event.pointerCount; true }
        })
        shadowOf(Looper.getMainLooper()).idle()
        val hooked = mutableListOf<Int>()
        activity.window.setOnDispatchTouchEvent { event -> hooked += event.pointerCount; event.pointerCount > 1 }

        activity.window.callback.dispatchTouchEvent(touch(pointers = 1))
        activity.window.callback.dispatchTouchEvent(touch(pointers = 2))

        assertEquals(listOf(1, 2), hooked)
        assertEquals(listOf(1), touchesOnScreen)
    }

    private fun touch(pointers: Int): MotionEvent {
        val now = SystemClock.uptimeMillis()
        val properties = Array(pointers) { i -> MotionEvent.PointerProperties().apply { id = i } }
        val coords = Array(pointers) { i -> MotionEvent.PointerCoords().apply { x = 10f + i; y = 10f } }
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }
}
