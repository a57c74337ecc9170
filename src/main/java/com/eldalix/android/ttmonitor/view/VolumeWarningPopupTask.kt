/*
 * A one-time timer task that stops its own timer and then posts hide to the main thread, because
 * the timer runs on a background thread.
 */
package com.eldalix.android.ttmonitor.view

import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import java.util.Timer
import java.util.TimerTask

class VolumeWarningPopupTask(val popup: VolumeWarningPopup, val timer: Timer) : TimerTask() {

    override fun run() {
        timer.cancel()
        PlatformThreading.runOnMainThread { popup.hide() }
    }
}
