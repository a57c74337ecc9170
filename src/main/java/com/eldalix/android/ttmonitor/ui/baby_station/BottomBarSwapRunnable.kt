/*
 * Swaps which of two bottom bars in a bound layout is shown, as a Runnable that can be posted to
 * run later. Mode 0 hides the main bar at once and eases the secondary bar back to its laid-out
 * position, and any other mode does the reverse.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.eldalix.android.ttmonitor.databinding.ViewBsBottomBarBinding
import com.eldalix.android.ttmonitor.ui.baby_station.BSBottomBarView

class BottomBarSwapRunnable(private val binding: ViewBsBottomBarBinding, private val mode: Int) :
    Runnable {
    override fun run() {
        when(mode) {
            0 -> {
                binding.mainBar.run {
                    visibility = View.GONE
                }

                binding.secondaryBar.run {
                    // The 300 ms accelerate-decelerate animation moves the bar from its current
                    // vertical offset back to zero; its visibility is not changed here.
                    animate()
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .setDuration(300L)
                        .translationY(0f)
                }
            }
            else -> {
                binding.secondaryBar.run {
                    visibility = View.GONE
                }

                binding.mainBar.run {
                    animate()
                        .setDuration(300L)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .translationY(0f)
                }
            }
        }
    }

}
