/*
 * Runnable that carries the WebRtcStats whose handler StatsDeliveredCallback uses to repost it.
 */
package com.eldalix.android.ttmonitor.communication.webrtc

class StatsLogRunnable(val stats: WebRtcStats) : Runnable {
    override fun run() {
    }
}
