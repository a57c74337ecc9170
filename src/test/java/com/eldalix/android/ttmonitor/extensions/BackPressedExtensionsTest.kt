package com.eldalix.android.ttmonitor.extensions

import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.eldalix.android.ttmonitor.helpers.EmptyBackPressedCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Back presses as screens take them over: actions run, the empty callback keeps the screen. */
@RunWith(RobolectricTestRunner::class)
class BackPressedExtensionsTest {

    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val activity = controller.get()

    private fun <T : Fragment> add(fragment: T): T {
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    @Test
    fun backActionRunsInsteadOfLeaving() {
        var backs = 0
        add(Fragment()).addBackPressedAction { backs++ }
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, backs)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun emptyCallbackKeepsTheScreen() {
        add(Fragment()).addBackPressedCallback(EmptyBackPressedCallback)
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun dialogFragmentTakesBackOnceResumed() {
        val calls = mutableListOf<String>()
        val dialog = DialogFragment()
        activity.supportFragmentManager.beginTransaction().add(dialog, "d").commitNow()
        dialog.whenFragmentResumed { calls += "resumed" }
        dialog.addBackPressedAction { calls += "back" }
        shadowOf(Looper.getMainLooper()).idle()
        dialog.dialog!!.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("resumed", "back"), calls)
    }
}
