/*
 * Logs each delivered WebRTC stats entry under the tag WebRtcStats. Entries whose keys start with
 * the ICE candidate, codec or certificate prefixes are skipped. Afterwards it posts the given
 * runnable on the stats handler with a 5000 ms delay.
 */
package com.eldalix.android.ttmonitor.communication.webrtc

import android.util.Log
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport

class StatsDeliveredCallback(val runnable: StatsLogRunnable) : RTCStatsCollectorCallback {
    override fun onStatsDelivered(rtcStatsReport: RTCStatsReport) {
        val stats = rtcStatsReport.statsMap

        for ((key, value) in stats) {

            if (key.startsWith("RTCIceCandidate") || key.startsWith("RTCCodec") || key.startsWith("RTCCertificate")) {
                continue
            }

            Log.d("WebRtcStats", "[WebRtcStats] $key -> $value")
        }
        runnable.stats.handler.postDelayed(runnable, 5000)
    }
}
