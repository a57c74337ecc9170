package com.eldalix.android.ttmonitor.extensions

import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A double tap on a button runs its action once. */
@RunWith(RobolectricTestRunner::class)
class ViewExtensionsTest {

    @Test
    fun safeClickIgnoresTheSecondTapOfADoubleTap() {
        val button = View(ApplicationProvider.getApplicationContext())
        var runs = 0
        button.setOnSafeClickListener { runs++ }
        button.performClick()
        button.performClick()
        assertEquals(1, runs)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SAFE_CLICK_INTERVAL_MS))
        button.performClick()
        assertEquals(2, runs)
    }
}
