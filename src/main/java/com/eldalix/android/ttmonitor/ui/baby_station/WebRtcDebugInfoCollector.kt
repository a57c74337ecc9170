/*
 * Each instance fills one slot of an array shared with the others and increments a shared counter.
 * The call that makes the counter equal the number of connected stations joins every slot with
 * blank-line separators and passes the result to the callback.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import com.google.common.collect.ImmutableList
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats.WebRtcDebugInfo
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats.WebRtcDebugInfoCallback
import kotlin.jvm.internal.Ref

class WebRtcDebugInfoCollector(
    private val debugInfos: Array<String?>,
    private val index: Int,
    private val counter: Ref.IntRef,
    private val connectedStations: ImmutableList<*>,
    private val callback: (String?) -> Unit,
) : WebRtcDebugInfoCallback {
    override fun onWebRtcDebugInfo(info: WebRtcDebugInfo) {
        debugInfos[index] = info.toString()
        counter.element++
        if (counter.element == connectedStations.size) {
            // Slots still null are added as the text "null". Three slots a, b and c join to
            // "a\r\n\r\nb\r\n\r\nc".
            var joined = ""
            for ((i, entry) in debugInfos.withIndex()) {
                joined += entry
                if (i != debugInfos.lastIndex) joined += "\r\n\r\n"
            }
            callback(joined)
        }
    }
}
