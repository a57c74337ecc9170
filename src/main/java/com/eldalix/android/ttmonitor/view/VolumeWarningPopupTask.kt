package com.eldalix.android.ttmonitor.view

import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import java.util.TimerTask

class VolumeWarningPopupTask(val popup: VolumeWarningPopup) : TimerTask() {

    override fun run() {
        // TimerTask runs on the timer's thread, and hide() animates the view, so it is posted to
        // the main thread.
        PlatformThreading.runOnMainThread { popup.hide() }
    }
}
