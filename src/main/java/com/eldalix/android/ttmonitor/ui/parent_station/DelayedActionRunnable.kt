/*
 * Performs a delayed step chosen by index: 0 resets night-mode screen brightness, any other value
 * resets the baby preview demo to state 0.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import androidx.fragment.app.Fragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils

class DelayedActionRunnable(private val fragment: Fragment, private val index: Int) : Runnable {
    override fun run() {
        when (index) {
            0 -> {
                val fragment = this.fragment as PSNightModeFragment
                // Skipped once the fragment is detached, since requireActivity would throw, or
                // when the screen mode is no longer NORMAL.
                if (fragment.isAdded && fragment.screenMode == PSNightModeFragment.ScreenMode.NORMAL) {
                    AndroidUtils.setScreenBrightness(fragment.requireActivity().window, -1.0f)
                }
            }
            else -> {
                val fragment = this.fragment as PSPreviewBabyFragment
                fragment.showDemoState(0)
            }
        }
    }
}
