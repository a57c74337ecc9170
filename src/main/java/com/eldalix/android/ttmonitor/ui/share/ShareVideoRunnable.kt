/*
 * Runs the progress tick for mode 1, or refreshPlayback on a ShareVideoFragment for any other
 * mode.
 */
package com.eldalix.android.ttmonitor.ui.share

class ShareVideoRunnable(val fragment: ShareVideoFragment, val mode: Int) :
    Runnable {
    override fun run() {
        when (mode) {
            1 -> {
                // Updates the time bar and schedules the next progress update.
                if (fragment.isAdded) {
                    fragment.binding.controls.timeBar.setPosition(fragment.player!!.currentPosition)
                    // progressRunnable reposts every 200 ms. The loop stops only when the fragment
                    // is detached or its view is null, and the player must be non-null here or the
                    // !! throws.
                    fragment.view?.postDelayed(fragment.progressRunnable, 200L)
                }
            }
            else -> {
                fragment.refreshPlayback()
            }
        }
    }
}
