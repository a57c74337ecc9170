/*
 * Holds a main-looper Handler that is used to schedule stats runnables after a delay.
 */
package com.eldalix.android.ttmonitor.communication.webrtc

import android.os.Handler
import android.os.Looper

class WebRtcStats {

    val handler = Handler(Looper.getMainLooper())

    companion object
}
