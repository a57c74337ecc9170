/*
 * Adapts the native org.webrtc PeerConnection to the backend's WebRtcPlatformInbound interface.
 * Neutral commands such as creating offers and answers, setting descriptions, adding ICE
 * candidates and sending data or video frames become native calls. Native events are mapped back
 * to neutral types and passed to outboundListener. The expected order is: initialize stores the
 * configuration, listener and video source; createPeerConnection builds the connection, two
 * pre-negotiated data channels and an inactive video transceiver; enableSending and disableSending
 * switch that transceiver. closeConnection and release tear these down again, and one
 * PeerConnectionFactory in the companion object is created lazily and shared by every instance.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.webrtc

import android.os.Build
import com.eldalix.android.ttmonitor.communication.webrtc.DataChannelObserver
import com.eldalix.android.ttmonitor.communication.webrtc.PeerConnectionObserver
import com.eldalix.android.ttmonitor.communication.webrtc.SdpCreateObserver
import com.eldalix.android.ttmonitor.communication.webrtc.SdpSetObserver
import com.eldalix.android.ttmonitor.communication.webrtc.WebRtcStats
import com.google.firebase.components.WebRtcEventForwarder
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Singletons
import com.eldalix.ttm.backend.common.comm.messages.ChannelName
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcConfiguration
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcConnectionState
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcIceCandidate
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcMediaConstraints
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcPlatformInbound
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcPlatformOutbound
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcSessionDescription
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcSessionDescriptionCallback
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcSignalingState
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats.WebRtcStatsCallback
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats.WebRtcStatsReport
import java.nio.ByteBuffer
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SessionDescription
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.VideoEncoderFactory
import org.webrtc.VideoFrame
import org.webrtc.VideoSource

/**
 * While peerConnection is null (before createPeerConnection or after closeConnection), every
 * command that goes through it does nothing, and its callback is never invoked.
 */
class WebRtcConnection : WebRtcPlatformInbound {

    private var peerConnection: PeerConnection? = null
    /**
     * Each forwarding site reads this with a safe call, so events that arrive while it is null are
     * dropped.
     */
    var outboundListener: WebRtcPlatformOutbound? = null

    /**
     * createPeerConnection reads this, so calling it before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var configuration: WebRtcConfiguration
    /**
     * Created in initialize and disposed only by release, so closeConnection keeps it and a later
     * createPeerConnection builds its track on the same source.
     */
    private var videoSource: VideoSource? = null
    private var videoTransceiver: RtpTransceiver? = null
    private var dataChannel: DataChannel? = null
    private var audioDataChannel: DataChannel? = null

    /**
     * Inner class instance, so its callbacks read this connection's peerConnection and
     * outboundListener; the same observer is handed to every peer connection this object creates.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val pcObserver = PCObserver()

    private val webRtcStats = WebRtcStats()

    /**
     * The bytes are copied into a fresh heap buffer and sent as binary; rewind moves the position
     * back to 0 after put, so the whole array goes out (5 bytes: position 5 after put, 0 after
     * rewind, limit 5).
     */
    override fun sendData(data: ByteArray, channel: ChannelName) {
        val buffer = ByteBuffer.allocate(data.size)
        buffer.put(data)
        buffer.rewind()

        val dataBuffer = DataChannel.Buffer(buffer, true)

        // VIDEO has no data channel, and a channel that does not exist yet drops the message
        // through the safe call.
        when (channel) {
            ChannelName.COMM -> dataChannel?.send(dataBuffer)
            ChannelName.AUDIO -> audioDataChannel?.send(dataBuffer)
            ChannelName.VIDEO -> {}
        }
    }

    /**
     * The created description is not applied here; the caller must pass the result to
     * setLocalDescription, which uses the SDP exactly as returned.
     */
    override fun createOffer(constraints: WebRtcMediaConstraints, callback: WebRtcSessionDescriptionCallback) {
        peerConnection?.createOffer(object : SdpCreateObserver {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                // The SDP is rewritten by the listener before it leaves this class; with no
                // listener the returned description carries a null SDP string.
                val changedSdp = outboundListener?.processLocalSdp(sessionDescription.description)

                val wSessionDescription: WebRtcSessionDescription =
                    toWebRtcSessionDescription(
                        this@WebRtcConnection,
                        SessionDescription(sessionDescription.type, changedSdp)
                    )
                callback.onResult(wSessionDescription, null)
            }

            override fun onCreateFailure(error: String) {
                callback.onResult(null, Exception(error))
            }

            // This observer only serves creation, so the set callbacks are not expected here and
            // throw if called.
            override fun onSetSuccess() {
                throw IllegalStateException("onSetSuccess called in set listener")
            }

            override fun onSetFailure(error: String) {
                throw IllegalStateException("onSetFailure called in set listener")
            }
        }, toMediaConstraints(constraints))
    }

    override fun createPeerConnection(callback: SimpleCallback?) {
        val webRtcConfig = configuration
        val peerConnectionConstraints = MediaConstraints()
        peerConnectionConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio",
                "false"
            )
        )
        peerConnectionConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo",
                "true"
            )
        )

        // Each STUN configuration becomes one ICE server with its URLs and credentials; an empty
        // list gives a connection with no ICE servers.
        val iceServers = mutableListOf<PeerConnection.IceServer>()
        webRtcConfig.stunConfigurations.forEach { stun ->
            val iceServer = PeerConnection.IceServer.builder(stun.urls).apply {
                setUsername(stun.username)
                setPassword(stun.credential)
            }.createIceServer()
            iceServers.add(iceServer)
        }

        val rtcConfig = PeerConnection.RTCConfiguration(iceServers)
        // Unified Plan is what addTransceiver below relies on. Continual gathering keeps producing
        // candidates after the first round, and they reach the peer through
        // PCObserver.onIceCandidate.
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        rtcConfig.enableCpuOveruseDetection = false

        // NEW is reported before the native connection exists; later states come only from
        // PCObserver.onConnectionChange.
        outboundListener?.onConnectionStateChanged(WebRtcConnectionState.NEW)

        peerConnection = getOrCreateFactory()
            .createPeerConnection(rtcConfig, pcObserver)


        // With negotiated set, no in-band open takes place and onDataChannel is not used for this
        // channel. The remote side must create its channel itself with the same id, 1 here and 2
        // for the audio channel.
        val dataChannelInit = DataChannel.Init()
        dataChannelInit.id = 1
        dataChannelInit.ordered = true
        dataChannelInit.negotiated = true
        val dataChannelName = "DataChannel"

        dataChannel = peerConnection?.createDataChannel(dataChannelName, dataChannelInit)
        dataChannel?.registerObserver(object : DataChannelObserver {
            override fun onMessage(buffer: DataChannel.Buffer) {
                // The array is sized from the buffer's capacity and filled from its current
                // position, so a 12-byte message yields a 12-byte array.
                val bytes = ByteArray(buffer.data.capacity())
                buffer.data[bytes]
                outboundListener?.onDataReceived(bytes, ChannelName.COMM)
            }

            override fun onBufferedAmountChange(previousAmount: Long) {}

            override fun onStateChange() {
                dataChannel?.label()
                dataChannel?.state()?.name

                // Either channel's change reports the open flags of both channels together.
                notifyChannelStates(this@WebRtcConnection)
            }
        })

        // ordered with maxRetransmits 2: messages keep their order, but one that still fails after
        // two retransmissions is dropped rather than retried.
        val audioDataChannelInit = DataChannel.Init()
        audioDataChannelInit.id = 2
        audioDataChannelInit.maxRetransmits = 2
        audioDataChannelInit.ordered = true
        audioDataChannelInit.negotiated = true
        audioDataChannel =
            peerConnection?.createDataChannel("AudioDataChannel", audioDataChannelInit)

        audioDataChannel?.registerObserver(object : DataChannelObserver {
            override fun onMessage(buffer: DataChannel.Buffer) {
                val data = ByteArray(buffer.data.capacity())
                buffer.data[data]
                outboundListener?.onDataReceived(data, ChannelName.AUDIO)
            }

            override fun onBufferedAmountChange(previousAmount: Long) {

            }

            override fun onStateChange() {
                audioDataChannel?.label()
                audioDataChannel?.state()?.name

                notifyChannelStates(this@WebRtcConnection)
            }
        })


        // The track reads from the shared videoSource. The transceiver starts INACTIVE, so nothing
        // is sent until enableSending switches it to SEND_ONLY.
        val streamId = "stream0"
        val videoTrack = getOrCreateFactory().createVideoTrack("video0", videoSource)
        val videoTransceiverInit =
            RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.INACTIVE, listOf(streamId))
        videoTransceiver = peerConnection?.addTransceiver(videoTrack, videoTransceiverInit)


        // Completes synchronously; at this point the connection has no local or remote description
        // yet.
        callback?.onComplete()
    }

    /**
     * The null check makes repeated calls harmless. The listener and videoSource are kept, so
     * initialize is not needed before the next createPeerConnection.
     */
    override fun closeConnection() {
        if (peerConnection != null) {
            peerConnection?.dispose()
            peerConnection = null
            videoTransceiver = null
            dataChannel?.unregisterObserver()
            dataChannel?.dispose()
            dataChannel = null
            audioDataChannel?.unregisterObserver()
            audioDataChannel?.dispose()
            audioDataChannel = null
        }
    }

    /**
     * The direction changes only while the native state is CONNECTED; in any other state nothing
     * changes and the caller must call again after connecting.
     */
    override fun enableSending() {
        if (peerConnection?.connectionState() == PeerConnection.PeerConnectionState.CONNECTED) {
            videoTransceiver?.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY)
        }
        else {
            peerConnection?.connectionState().toString()
        }
    }

    /**
     * The video source is created with isScreencast false. This call may be the one that creates
     * and initializes the shared factory.
     */
    override fun initialize(configuration: WebRtcConfiguration, outboundListener: WebRtcPlatformOutbound) {
        videoSource = getOrCreateFactory().createVideoSource(false)
        this.outboundListener = outboundListener
        this.configuration = configuration
    }

    /**
     * The frame goes through the source's capturer observer, so setVideoQuality's output format
     * applies to it. A frame that is not a VideoFrame fails the cast with ClassCastException,
     * which this catch does not handle.
     */
    override fun sendVideoFrame(frame: Any, rotation: Any) {
        try {
            videoSource?.capturerObserver?.onFrameCaptured(frame as VideoFrame)
        } catch (e: java.lang.IllegalStateException) {
            e.toString()
            e.printStackTrace()
            CrashlyticsLogger.logException(e)
        }
    }

    /**
     * Same CONNECTED guard as enableSending; outside that state the transceiver keeps its current
     * direction.
     */
    override fun disableSending() {
        if (peerConnection?.connectionState() == PeerConnection.PeerConnectionState.CONNECTED) {
            videoTransceiver?.setDirection(RtpTransceiver.RtpTransceiverDirection.INACTIVE)
        }
        else {
            peerConnection?.connectionState().toString()
        }
    }

    @Suppress("ThrowableNotThrown")
    override fun setLocalDescription(description: WebRtcSessionDescription, callback: ErrorCallback) {
        peerConnection?.setLocalDescription(object : SdpSetObserver {
            override fun onSetSuccess() {
                callback.onResult(null)
            }

            override fun onSetFailure(error: String?) {
                val exception = Exception(error)
                callback.onResult(exception)
            }

            override fun onCreateSuccess(sessionDescription: SessionDescription?) {
                throw IllegalStateException("onSetSuccess called in set listener")
            }

            override fun onCreateFailure(error: String) {
                throw IllegalStateException("onSetFailure called in set listener")
            }

        }, SessionDescription(toSdpType(description.type), description.sdp)
        )
    }

    /**
     * Without a connection, an empty report is delivered synchronously; otherwise the native
     * report arrives later through the forwarder that wraps listener.
     */
    fun getStats(listener: WebRtcStatsCallback) {
        if (peerConnection != null) {
            peerConnection?.getStats(WebRtcEventForwarder(listener))
        }
        else {
            listener.onStatsReport(WebRtcStatsReport(emptyMap()))
        }
    }

    override fun addIceCandidate(candidate: WebRtcIceCandidate) {
        // Candidates that arrive before a remote description is set are dropped, not queued, so
        // the caller must hold them until setRemoteDescription has succeeded.
        if (peerConnection?.remoteDescription?.type != null) {
            peerConnection?.addIceCandidate(IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp))
        }
    }

    /**
     * Detaches the listener and disposes the video source. Native callbacks that arrive later are still delivered, but
     * nothing is forwarded.
     */
    override fun release() {
        outboundListener = null
        videoSource?.dispose()
        videoSource = null
    }

    @Suppress("ThrowableNotThrown")
    override fun setRemoteDescription(description: WebRtcSessionDescription, callback: ErrorCallback) {
        peerConnection?.setRemoteDescription(object : SdpSetObserver {
            override fun onSetSuccess() {
                callback.onResult(null)
            }

            override fun onSetFailure(error: String?) {
                val exception = Exception(error)
                callback.onResult(exception)
            }

            override fun onCreateSuccess(sessionDescription: SessionDescription?) {
                throw IllegalStateException("onSetSuccess called in set listener")
            }

            override fun onCreateFailure(error: String) {
                throw IllegalStateException("onSetFailure called in set listener")
            }

        }, SessionDescription(toSdpType(description.type), description.sdp)
        )
    }

    /**
     * Standard WebRTC requires a remote offer to be set first. The SDP passes through
     * processLocalSdp exactly as in createOffer.
     */
    override fun createAnswer(constraints: WebRtcMediaConstraints, callback: WebRtcSessionDescriptionCallback) {
        peerConnection?.createAnswer(object : SdpCreateObserver {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                val changedSdp = outboundListener?.processLocalSdp(sessionDescription.description)

                val wSessionDescription: WebRtcSessionDescription =
                    toWebRtcSessionDescription(
                        this@WebRtcConnection,
                        SessionDescription(sessionDescription.type, changedSdp)
                    )
                callback.onResult(wSessionDescription, null)
            }

            override fun onCreateFailure(error: String) {
                callback.onResult(null, Exception(error))
            }

            override fun onSetSuccess() {
                throw IllegalStateException("onSetSuccess called in set listener")
            }

            override fun onSetFailure(error: String) {
                throw IllegalStateException("onSetFailure called in set listener")
            }
        }, toMediaConstraints(constraints))
    }

    /**
     * A null connection falls into the else branch and reports CLOSED.
     */
    override fun getSignalingState(): WebRtcSignalingState {
        val state = peerConnection?.signalingState()
        return when (state) {
            PeerConnection.SignalingState.CLOSED -> WebRtcSignalingState.CLOSED
            PeerConnection.SignalingState.HAVE_LOCAL_OFFER -> WebRtcSignalingState.HAVE_LOCAL_OFFER
            PeerConnection.SignalingState.HAVE_LOCAL_PRANSWER -> WebRtcSignalingState.HAVE_LOCAL_PR_ANSWER
            PeerConnection.SignalingState.HAVE_REMOTE_OFFER -> WebRtcSignalingState.HAVE_REMOTE_OFFER
            PeerConnection.SignalingState.HAVE_REMOTE_PRANSWER -> WebRtcSignalingState.HAVE_REMOTE_PR_ANSWER
            PeerConnection.SignalingState.STABLE -> WebRtcSignalingState.STABLE
            else -> WebRtcSignalingState.CLOSED
        }
    }

    /**
     * From API 28 the frame rate is fixed at 30 whatever the preset says. For example, a 1280x720
     * preset at 15 fps gives adaptOutputFormat(1280, 720, 30) on API 30 but (1280, 720, 15) on API
     * 26.
     */
    override fun setVideoQuality(presets: WebRtcVideoQuality.VideoQualityPresets) {
        val frameRate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) 30 else presets.fps
        videoSource?.adaptOutputFormat(presets.width, presets.height, frameRate)
    }

    /**
     * Initialization runs only when the shared factory is still null, so the logging level, field
     * trial and encoder choice are fixed by the first instance to call this and apply to all later
     * ones.
     */
    private fun getOrCreateFactory(): PeerConnectionFactory {
        if (peerConnectionFactory == null) {
            Logging.enableLogToDebugOutput(Logging.Severity.LS_NONE)

            val eglBase = Singletons.eglBase
            val decoderFactory = DefaultVideoDecoderFactory(eglBase.eglBaseContext)

            val encoderFactory: VideoEncoderFactory = if (useSoftwareEncoder()) {
                SoftwareVideoEncoderFactory()
            }
            else {
                // The hardware path enables both the Intel VP8 encoder flag and H.264 High
                // Profile, which matches the field trial set below.
                DefaultVideoEncoderFactory(eglBase.eglBaseContext, true, true)
            }

            val initializationOptions = PeerConnectionFactory.InitializationOptions.builder(Core.appContext)
                .setEnableInternalTracer(false)
                .setFieldTrials("WebRTC-H264HighProfile/Enabled/")
                .createInitializationOptions()

            PeerConnectionFactory.initialize(initializationOptions)

            val factoryBuilder = PeerConnectionFactory.builder()
            factoryBuilder.setVideoEncoderFactory(encoderFactory)
            factoryBuilder.setVideoDecoderFactory(decoderFactory)
            factoryBuilder.setOptions(PeerConnectionFactory.Options())

            peerConnectionFactory = factoryBuilder.createPeerConnectionFactory()
        }
        return peerConnectionFactory!!
    }

    @Suppress("PropertyName")
    inner class PCObserver : PeerConnectionObserver {
        override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
        }

        override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
        }

        override fun onIceConnectionReceivingChange(receiving: Boolean) {

        }

        override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {
            iceGatheringState.toString()

            val CMP = PeerConnection.IceGatheringState.COMPLETE
            // Only the COMPLETE state is forwarded; GATHERING and NEW are ignored.
            if (iceGatheringState == CMP) {
                outboundListener?.onIceGatheringComplete()
            }
        }

        /**
         * A sink is attached only for a stream with no audio tracks and at most one video track.
         * With 0 audio and 1 video track the first track gets a WebRtcEventForwarder built on this
         * connection; with 0 of each firstOrNull is null and nothing happens; any audio track
         * skips the stream.
         */
        override fun onAddStream(mediaStream: MediaStream) {
            when {
                (mediaStream.audioTracks.size <= 0 && mediaStream.videoTracks.size <= 1) -> {
                    mediaStream.videoTracks
                        .firstOrNull()
                        ?.addSink(WebRtcEventForwarder(this@WebRtcConnection))
                }

                else -> mediaStream.toString()
            }
        }

        override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {}

        override fun onRemoveStream(mediaStream: MediaStream) {}

        override fun onDataChannel(dataChannel: DataChannel) {}

        override fun onRenegotiationNeeded() {
            outboundListener?.onNegotiationNeeded()
        }

        /**
         * The listener receives index, mid, sdp in that order, while addIceCandidate builds
         * IceCandidate as mid, index, sdp.
         */
        override fun onIceCandidate(iceCandidate: IceCandidate) {
            outboundListener?.onIceCandidate(iceCandidate.sdpMLineIndex, iceCandidate.sdpMid, iceCandidate.sdp)
        }

        override fun onIceCandidatesRemoved(iceCandidates: Array<IceCandidate>) {}

        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) {
            super.onConnectionChange(newState)
            // The state is read again from peerConnection rather than taken from newState. NEW and
            // CONNECTING both map to CONNECTING, and after closeConnection the null result
            // forwards nothing.
            val newWebRtcConnectionState = when (peerConnection?.connectionState()) {
                PeerConnection.PeerConnectionState.NEW, PeerConnection.PeerConnectionState.CONNECTING ->
                    WebRtcConnectionState.CONNECTING
                PeerConnection.PeerConnectionState.CONNECTED -> WebRtcConnectionState.CONNECTED
                PeerConnection.PeerConnectionState.DISCONNECTED -> WebRtcConnectionState.DISCONNECTED
                PeerConnection.PeerConnectionState.FAILED -> WebRtcConnectionState.FAILED
                PeerConnection.PeerConnectionState.CLOSED -> WebRtcConnectionState.CLOSED
                null -> null
            }
            newWebRtcConnectionState?.let {
                outboundListener?.onConnectionStateChanged(newWebRtcConnectionState)
            }
        }
    }

    companion object {
        /**
         * Shared by every WebRtcConnection and never disposed, so it lives as long as the process.
         */
        private var peerConnectionFactory: PeerConnectionFactory? = null

        /**
         * Maps each native SDP type to its neutral counterpart one to one and keeps the SDP string
         * unchanged.
         */
        private fun toWebRtcSessionDescription(connection: WebRtcConnection, description: SessionDescription): WebRtcSessionDescription {
            val sessionType = when (description.type) {
                SessionDescription.Type.ANSWER -> WebRtcSessionDescription.SessionType.ANSWER
                SessionDescription.Type.OFFER -> WebRtcSessionDescription.SessionType.OFFER
                SessionDescription.Type.PRANSWER -> WebRtcSessionDescription.SessionType.PRANSWER
                SessionDescription.Type.ROLLBACK -> WebRtcSessionDescription.SessionType.ROLLBACK
            }
            return WebRtcSessionDescription(sessionType, description.description)
        }

        /**
         * A null mandatory or optional map is skipped; each entry becomes one KeyValuePair, added
         * in the map's iteration order.
         */
        private fun toMediaConstraints(webRtcMediaConstraints: WebRtcMediaConstraints): MediaConstraints {
            val mediaConstraints = MediaConstraints()

            webRtcMediaConstraints.mandatory?.let {
                for ((key, value) in it) {
                    val constraint = MediaConstraints.KeyValuePair(key, value)
                    mediaConstraints.mandatory.add(constraint)
                }
            }
            webRtcMediaConstraints.optional?.let {
                for ((key, value) in it) {
                    val constraint = MediaConstraints.KeyValuePair(key, value)
                    mediaConstraints.optional.add(constraint)
                }
            }
            return mediaConstraints
        }

        /**
         * Reverse of toWebRtcSessionDescription's type mapping, used before descriptions are
         * handed to the native connection.
         */
        private fun toSdpType(type: WebRtcSessionDescription.SessionType): SessionDescription.Type {
            return when (type) {
                WebRtcSessionDescription.SessionType.ANSWER -> SessionDescription.Type.ANSWER
                WebRtcSessionDescription.SessionType.OFFER -> SessionDescription.Type.OFFER
                WebRtcSessionDescription.SessionType.PRANSWER -> SessionDescription.Type.PRANSWER
                WebRtcSessionDescription.SessionType.ROLLBACK -> SessionDescription.Type.ROLLBACK
            }
        }

        /**
         * A missing channel counts as not open. With comm open and audio still connecting, this
         * reports (audioOk = false, commOk = true).
         */
        private fun notifyChannelStates(connection: WebRtcConnection) {
            val outbound = connection.outboundListener
            if (outbound != null) {
                val audioOk = (connection.audioDataChannel?.state() == DataChannel.State.OPEN)
                val commOk = (connection.dataChannel?.state() == DataChannel.State.OPEN)

                outbound.onDataChannelsStateChanged(audioOk, commOk)
            }
        }
    }

    // Device models that use the software encoder instead of the hardware encoder
    private val softwareEncoderModels = listOf(
        "SM-G973F"
    )

    /**
     * Build.MODEL must equal a list entry exactly. The check only matters the first time the
     * shared factory is built.
     */
    private fun useSoftwareEncoder(): Boolean = softwareEncoderModels.contains(Build.MODEL)
}
