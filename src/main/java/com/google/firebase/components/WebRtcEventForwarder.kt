/*
 * Implements three unrelated callback interfaces over a single held object. Each entry point casts
 * that object to the one type it needs. So for a given instance only the method matching the held
 * object's type works, and the others throw ClassCastException.
 */
package com.google.firebase.components

import com.eldalix.android.ttmonitor.platform.platform_classes.webrtc.WebRtcConnection
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats.WebRtcStats
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats.WebRtcStatsCallback
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats.WebRtcStatsReport
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

/**
 * Depending on the held object: serves it as a component, forwards video frames to a
 * [WebRtcConnection], or delivers WebRTC stats to a [WebRtcStatsCallback].
 */
class WebRtcEventForwarder(private val target: Any) : ComponentFactory<Any>,
    VideoSink, RTCStatsCollectorCallback {

    /**
     * The Int is discarded, so instances built this way behave exactly like ones from the primary
     * constructor.
     */
    constructor(kind: Int, target: Any) : this(target)

    override fun create(container: ComponentContainer): Any {
        return target
    }

    /**
     * If outboundListener is null the safe call skips its argument, so even a null frame is
     * dropped quietly. Otherwise a null frame throws NullPointerException.
     */
    override fun onFrame(frame: VideoFrame?) {
        (target as WebRtcConnection).outboundListener?.onRemoteVideoFrame(frame!!)
    }

    /**
     * Copies the report's stats map into a WebRtcStatsReport, keeping each key and rebuilding its
     * value as WebRtcStats from the type and members. One source entry yields exactly one result
     * entry.
     */
    override fun onStatsDelivered(statsReport: RTCStatsReport) {
        (target as WebRtcStatsCallback).onStatsReport(
            WebRtcStatsReport(
                statsReport.getStatsMap().entries.associate { entry ->
                    val rtcStats = entry.value
                    Pair(
                        entry.key,
                        WebRtcStats(
                            rtcStats.getType(),
                            rtcStats.getMembers())
                    )
                }
            )
        )
    }
}
