package com.eldalix.android.ttmonitor.ui.views

class ShakeRunnable(
    private val button: ShakingButton,
    private val index: Int
) : Runnable {

    // Index 0 starts a shake; any other index ends it and schedules the next one.
    override fun run() {
        when (index) {
            0 -> ShakingButton.shakeIfVisible(button)
            else -> {
                // Cleared first because this runnable is no longer queued. While visible, the
                // cycle repeats every 2000 ms.
                button.resetPending = false
                button.clearAnimation()
                if (!button.shakePending) {
                    button.postDelayed(button.shakeRunnable, 1500)
                    button.shakePending = true
                }
            }
        }
    }
}
