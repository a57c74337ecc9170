/*
 * Scrolls an AmplitudeView: each run drops the oldest value, appends one from the listener,
 * redraws, and reposts itself after 30 ms while animating and attached.
 */
package com.eldalix.android.ttmonitor.view

class AmplitudeRefreshRunnable(
    val amplitudeView: AmplitudeView,
    val valueListener: AmplitudeView.OnNewValueListener
) : Runnable {
    override fun run() {
        if (amplitudeView.animating) {
            val value = valueListener.nextAmplitude()

            amplitudeView.amplitudes.removeAt(0)
            amplitudeView.amplitudes.add(value)
            amplitudeView.invalidate()

            if (amplitudeView.isAttachedToWindow) {
                amplitudeView.postDelayed(this, 30L)
            }
        }
    }
}
