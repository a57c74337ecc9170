/*
 * Adapts the org.webrtc Android library to the platform-neutral WebRtcPlatformInbound interface,
 * so shared signalling code can drive a peer connection and receive its events through a
 * WebRtcPlatformOutbound listener. Callers must call initialize first, then createPeerConnection2,
 * and only then run the offer/answer and ICE calls. createPeerConnection2 builds a connection with
 * two pre-negotiated data channels and one video transceiver that starts inactive. reset and
 * stopVideoBroadcasting switch that transceiver between sending and inactive. Frames passed to
 * sendFrame flow through the shared video source into that track, and data-channel bytes are
 * copied out and relayed to the listener tagged with their ChannelName. One PeerConnectionFactory
 * is kept in the companion object and shared by every instance.
 */
package com.eldalix.android.ttmonitor.communication.webrtc

import android.os.Build
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcConfiguration
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcConnectionState
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcIceCandidate
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcMediaConstraints
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcPlatformInbound
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcPlatformOutbound
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcSessionDescription
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcSessionDescriptionCallback
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcSignalingState
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcVideoQuality
import com.eldalix.ttm.backend.comm.messages.ChannelName
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger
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
import org.webrtc.VideoSink
import org.webrtc.VideoSource

class WebRtcConnection : WebRtcPlatformInbound {
    /**
     * Receives every event this class forwards; it is null before initialize and after release,
     * and each forward uses a null-safe call, so events arriving then are dropped.
     */
    var outbound: WebRtcPlatformOutbound? = null
    private var peerConnection: PeerConnection? = null
    /**
     * Set only by initialize; createPeerConnection2 reads it, so calling that first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webRtcConfiguration: WebRtcConfiguration
    private var videoSource: VideoSource? = null
    /**
     * Created with the instance and handed to createPeerConnection, so all connection events for
     * this object arrive in PCObserver.
     */
    val observer = PCObserver()
    private var videoTransceiver: RtpTransceiver? = null
    private var dataChannel: DataChannel? = null
    private var audioDataChannel: DataChannel? = null
    /**
     * Last ICE gathering state seen, written by PCObserver.onIceGatheringChange after it has
     * decided whether to signal onReady.
     */
    private var gatheringState: PeerConnection.IceGatheringState = PeerConnection.IceGatheringState.NEW
    private val stats: WebRtcStats = WebRtcStats()

    companion object {
        // Devices that use the software video encoder instead of the hardware one
        private val softwareEncoderModels = listOf(
            "SM-G973F"
        )
        // Built lazily by getPeerConnectionFactory and then reused by every WebRtcConnection,
        // because makeFactory also runs the process-wide PeerConnectionFactory.initialize.
        private var factory: PeerConnectionFactory? = null

        // Maps each of the four library SDP types one-to-one onto the platform enum and keeps the
        // SDP text unchanged; toSdpType does the reverse.
        private fun toWebRtcSessionDescription(self: WebRtcConnection, description: SessionDescription
        ): WebRtcSessionDescription {
            return WebRtcSessionDescription(
                when (description.type) {
                    SessionDescription.Type.OFFER -> WebRtcSessionDescription.SessionType.OFFER
                    SessionDescription.Type.PRANSWER -> WebRtcSessionDescription.SessionType.PRANSWER
                    SessionDescription.Type.ANSWER -> WebRtcSessionDescription.SessionType.ANSWER
                    SessionDescription.Type.ROLLBACK -> WebRtcSessionDescription.SessionType.ROLLBACK
                },
                description.description
            )
        }

        // Copies the library-owned buffer into a new array sized to the buffer's capacity, then
        // forwards it with the channel it arrived on. The copy keeps the listener from touching
        // native memory that the library may reuse once onMessage returns.
        private fun relayMessage(self: WebRtcConnection, buffer: DataChannel.Buffer, name: ChannelName) {
            val b = ByteArray(buffer.data.capacity())
            buffer.data.get(b)
            self.outbound?.sendData(b, name)
        }

        // Any state change on either channel reports both flags together: audio first, then the
        // COMM channel. Each flag is true only when that channel exists and is OPEN, so a null or
        // closing channel reads as false.
        private fun reportDataChannelState(self: WebRtcConnection) {
            self.outbound?.setMediaEnabled(
                self.audioDataChannel?.state() == DataChannel.State.OPEN,
                self.dataChannel?.state() == DataChannel.State.OPEN
            )
        }
    }

    /**
     * Disposes the previous video source before replacing it, so calling this again does not leak
     * the native source. The new source is the one createPeerConnection2 wraps in a track.
     */
    override fun initialize(configuration: WebRtcConfiguration, outboundListener: WebRtcPlatformOutbound) {
        this.videoSource?.dispose()
        this.videoSource = getPeerConnectionFactory().createVideoSource(false)
        this.outbound = outboundListener
        this.webRtcConfiguration = configuration
    }

    override fun createPeerConnection2(done: SimpleCallback?) {
        val mediaConstraints = MediaConstraints()
        mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"))
        mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
        // Each configured STUN/TURN entry becomes one IceServer with its URLs, username and
        // credential; an empty configuration list gives a connection with no ICE servers.
        val iceServers = webRtcConfiguration.stunConfigurations.map {
            PeerConnection.IceServer.builder(it.urls).run {
                setUsername(it.username)
                setPassword(it.credential)
                createIceServer()
            }
        }

        val config = PeerConnection.RTCConfiguration(iceServers)
        // Unified Plan is required for addTransceiver and RtpTransceiver direction changes used
        // below.
        config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        // Candidates keep being gathered after the first round, so onIceCandidate can fire again
        // when networks change.
        config.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        config.enableCpuOveruseDetection = false

        peerConnection = this.getPeerConnectionFactory().createPeerConnection(
            config,
            observer
        )

        // negotiated = true means no in-band open message is sent. The remote peer must create a
        // channel with the same id (1 here, 2 for audio) itself, or the channels never pair. The
        // COMM channel is ordered and retransmits up to 5 times.
        dataChannel = peerConnection?.createDataChannel(
            "DataChannel",
            DataChannel.Init().apply {
                id = 1
                maxRetransmits = 5
                ordered = true
                negotiated = true
            }
        )
        // The bare label() and state() reads return values that are not used; only
        // reportDataChannelState has an effect.
        dataChannel?.registerObserver(object : DataChannelObserver {
            override fun onBufferedAmountChange(amount: Long) {}

            override fun onStateChange() {
                dataChannel?.label()
                dataChannel?.state()?.name
                reportDataChannelState(this@WebRtcConnection)
            }

            override fun onMessage(buffer: DataChannel.Buffer) {
                relayMessage(this@WebRtcConnection, buffer, ChannelName.COMM)
            }
        })

        // The audio channel is also ordered but allows only 2 retransmits, so its data is given up
        // sooner than COMM data.
        audioDataChannel = peerConnection?.createDataChannel(
            "AudioDataChannel",
            DataChannel.Init().apply {
                id = 2
                maxRetransmits = 2
                ordered = true
                negotiated = true
            }
        )
        audioDataChannel?.registerObserver(object : DataChannelObserver {
            override fun onBufferedAmountChange(amount: Long) {}

            override fun onStateChange() {
                audioDataChannel?.label()
                audioDataChannel?.state()?.name
                reportDataChannelState(this@WebRtcConnection)
            }

            override fun onMessage(buffer: DataChannel.Buffer) {
                relayMessage(this@WebRtcConnection, buffer, ChannelName.AUDIO)
            }
        })

        val videoTrack = getPeerConnectionFactory().createVideoTrack("video0", videoSource)

        // The transceiver starts INACTIVE so no video is sent until reset switches it to SEND_ONLY
        // after the connection is CONNECTED.
        videoTransceiver = peerConnection?.addTransceiver(
            videoTrack,
            RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.INACTIVE, listOf("stream0"))
        )
        // done must be non-null; the !! throws only after the connection, channels and transceiver
        // have already been created.
        done!!.onComplete()
    }

    /**
     * The generated SDP is rewritten by outbound.requestSdp with "H264" before it reaches the
     * caller. If outbound is null, the rewritten text is null and is passed on as the description.
     * Failure is reported as a null description plus an Exception built from the library's
     * message. The set callbacks are not expected on a create observer and throw if they are
     * reached.
     */
    override fun createOffer(constraints: WebRtcMediaConstraints, callback: WebRtcSessionDescriptionCallback) {
        peerConnection?.createOffer(object : SdpCreateObserver {
            override fun onCreateFailure(error: String) {
                callback.onResult(null, Exception(error))
            }

            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                val changedSdp = outbound?.requestSdp(sessionDescription.description, "H264")
                callback.onResult(toWebRtcSessionDescription(this@WebRtcConnection, SessionDescription(sessionDescription.type, changedSdp)), null)
            }

            override fun onSetFailure(error: String) {
                throw IllegalStateException("onSetFailure called in set listener")
            }

            override fun onSetSuccess() {
                throw IllegalStateException("onSetSuccess called in set listener")
            }
        }, toMediaConstraints(constraints))
    }

    /**
     * Works the same way as createOffer, but for the answer: the SDP is rewritten to prefer H264
     * and failure is returned through the same callback.
     */
    override fun createAnswer(constraints: WebRtcMediaConstraints, callback: WebRtcSessionDescriptionCallback) {
        peerConnection?.createAnswer(object : SdpCreateObserver {
            override fun onCreateFailure(error: String) {
                callback.onResult(null, Exception(error))
            }

            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                val changedSdp = outbound?.requestSdp(sessionDescription.description, "H264")
                callback.onResult(toWebRtcSessionDescription(this@WebRtcConnection, SessionDescription(sessionDescription.type, changedSdp)), null)
            }

            override fun onSetFailure(error: String) {
                throw IllegalStateException("onSetFailure called in set listener")
            }

            override fun onSetSuccess() {
                throw IllegalStateException("onSetSuccess called in set listener")
            }
        }, toMediaConstraints(constraints))
    }

    /**
     * Only detaches the listener; the peer connection and channels stay alive until
     * closeConnection.
     */
    override fun release() {
        outbound = null
    }

    /**
     * A candidate is applied only once a remote description exists. One that arrives earlier is
     * not stored and is not applied.
     */
    override fun addIceCandidate(candidate: WebRtcIceCandidate) {
        val descriptionType = peerConnection?.remoteDescription?.type
        if (descriptionType != null)
            peerConnection?.addIceCandidate(IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp))
    }

    /**
     * Starts sending video by making the transceiver SEND_ONLY, but only while the connection
     * state is CONNECTED; in any other state the direction stays as it was.
     */
    override fun reset() {
        if (peerConnection?.connectionState() == PeerConnection.PeerConnectionState.CONNECTED) {
            this.videoTransceiver?.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY)
        } else {
            StringBuilder()
                .append("[WebRtc] Cannot start video broadcasting! Connection state = ")
                .append(this.peerConnection?.connectionState())
        }
    }

    /**
     * frame must be a VideoFrame; it is pushed into the video source's capturer observer, which
     * feeds the track created in createPeerConnection2. Only IllegalStateException is caught,
     * printed and sent to Crashlytics.
     */
    override fun sendFrame(frame: Any, rotation: Any) {
        try {
            videoSource?.capturerObserver?.onFrameCaptured(frame as VideoFrame)
        } catch (e: IllegalStateException) {
            StringBuilder()
                .append("IllegalStateException = ").append(e)
            e.printStackTrace()
            CrashlyticsLogger.logException(e)
        }
    }

    /**
     * Does nothing when no connection exists, so a second call is harmless. Observers are
     * unregistered before each channel is disposed, so no channel callback runs on a disposed
     * object. videoSource is kept for the next createPeerConnection2.
     */
    override fun closeConnection() {
        peerConnection?.let {
            dataChannel?.unregisterObserver()
            dataChannel?.dispose()
            dataChannel = null
            audioDataChannel?.unregisterObserver()
            audioDataChannel?.dispose()
            audioDataChannel = null
            it.dispose()
            peerConnection = null
            videoTransceiver = null
        }
    }

    /**
     * put leaves the position at the end of the data; rewind moves it back to 0 so send reads
     * every byte. For example, after putting 4 bytes the position is 4; after rewind, 4 bytes
     * remain to send. The buffer is flagged binary, and a channel that is still null silently
     * drops the data.
     */
    override fun sendData(data: ByteArray, channel: ChannelName) {
        val buffer = ByteBuffer.allocate(data.size)
        buffer.put(data)

        val b = DataChannel.Buffer(buffer.apply { rewind() }, true)
        when (channel) {
            ChannelName.COMM -> dataChannel?.send(b)
            ChannelName.AUDIO -> audioDataChannel?.send(b)
        }
    }

    /**
     * Success is reported as onError(null) and failure as onError with the library message. If no
     * peer connection exists, the callback is never called.
     */
    override fun setRemoteDescription(remoteDescription: WebRtcSessionDescription, callback: ErrorCallback) {
        peerConnection?.setRemoteDescription(
            object : SdpSetObserver {
                override fun onSetSuccess() {
                    callback.onError(null)
                }

                override fun onSetFailure(error: String?) {
                    callback.onError(java.lang.Exception(error))
                }

                override fun onCreateSuccess(description: SessionDescription?) {
                    throw IllegalStateException("onSetSuccess called in set listener")
                }

                override fun onCreateFailure(error: String) {
                    throw IllegalStateException("onSetFailure called in set listener")
                }
            },
            SessionDescription(
                toSdpType(remoteDescription.type),
                remoteDescription.sdp
            )
        )
    }

    /**
     * Returns CLOSED when no peer connection exists. A library HAVE_LOCAL_PRANSWER is reported as
     * HAVE_LOCAL_OFFER.
     */
    override fun getSignalingState(): WebRtcSignalingState {
        val state = peerConnection?.signalingState()
        if (state != null) {
            return when (state) {
                PeerConnection.SignalingState.CLOSED -> WebRtcSignalingState.CLOSED
                PeerConnection.SignalingState.HAVE_LOCAL_OFFER -> WebRtcSignalingState.HAVE_LOCAL_OFFER
                PeerConnection.SignalingState.HAVE_LOCAL_PRANSWER -> WebRtcSignalingState.HAVE_LOCAL_OFFER
                PeerConnection.SignalingState.HAVE_REMOTE_OFFER -> WebRtcSignalingState.HAVE_REMOTE_OFFER
                PeerConnection.SignalingState.HAVE_REMOTE_PRANSWER -> WebRtcSignalingState.HAVE_REMOTE_PR_ANSWER
                PeerConnection.SignalingState.STABLE -> WebRtcSignalingState.STABLE
            }
        }
        return WebRtcSignalingState.CLOSED
    }

    /**
     * Uses the same callback convention as setRemoteDescription: null means the description was
     * applied.
     */
    override fun setLocalDescription(localDescription: WebRtcSessionDescription, callback: ErrorCallback) {
        peerConnection?.setLocalDescription(
            object : SdpSetObserver {
                override fun onSetSuccess() {
                    callback.onError(null)
                }

                override fun onSetFailure(error: String?) {
                    callback.onError(java.lang.Exception(error))
                }

                override fun onCreateSuccess(description: SessionDescription?) {
                    throw IllegalStateException("onSetSuccess called in set listener")
                }

                override fun onCreateFailure(error: String) {
                    throw IllegalStateException("onSetFailure called in set listener")
                }
            },
            SessionDescription(
                toSdpType(localDescription.type),
                localDescription.sdp
            )
        )
    }

    /**
     * From API 28 (Android P) up, the frame rate is always 30 and presets.fps is ignored; below
     * that, the preset value is used. For example, presets of 640x480 at 15 fps give 15 fps on API
     * 27 and 30 fps on API 29. Width and height are always taken from presets.
     */
    override fun setVideoQuality(presets: WebRtcVideoQuality.VideoQualityPresets) {
        val fps = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) 30 else presets.fps
        videoSource?.adaptOutputFormat(presets.width, presets.height, fps)
    }

    /**
     * The reverse of reset: it sets the transceiver to INACTIVE, and only while the connection is
     * CONNECTED.
     */
    override fun stopVideoBroadcasting() {
        if (peerConnection?.connectionState() == PeerConnection.PeerConnectionState.CONNECTED) {
            this.videoTransceiver?.setDirection(RtpTransceiver.RtpTransceiverDirection.INACTIVE)
        } else {
            StringBuilder()
                .append("[WebRtc] Cannot stop video broadcasting! Connection state = ")
                .append(this.peerConnection?.connectionState())
        }
    }

    /**
     * A null mandatory or optional list is skipped, so it adds no pairs rather than failing.
     */
    private fun toMediaConstraints(constraints: WebRtcMediaConstraints): MediaConstraints {
        val mediaConstraints = MediaConstraints()
        constraints.mandatory?.forEach {
            mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair(it.key, it.value))
        }
        constraints.optional?.forEach {
            mediaConstraints.optional.add(MediaConstraints.KeyValuePair(it.key, it.value))
        }
        return mediaConstraints
    }

    private fun toSdpType(type: WebRtcSessionDescription.SessionType): SessionDescription.Type {
        return when (type) {
            WebRtcSessionDescription.SessionType.OFFER -> SessionDescription.Type.OFFER
            WebRtcSessionDescription.SessionType.ANSWER -> SessionDescription.Type.ANSWER
            WebRtcSessionDescription.SessionType.PRANSWER -> SessionDescription.Type.PRANSWER
            WebRtcSessionDescription.SessionType.ROLLBACK -> SessionDescription.Type.ROLLBACK
        }
    }

    private fun getPeerConnectionFactory(): PeerConnectionFactory {
        // Caches the first factory built and returns it on every later call, from any instance.
        return (factory ?: makeFactory()).also { factory = it }
    }

    private fun makeFactory(): PeerConnectionFactory {
        // LS_NONE turns off the library's debug log output.
        Logging.enableLogToDebugOutput(Logging.Severity.LS_NONE)
        val decoderFactory = DefaultVideoDecoderFactory(MyApp.eglBase.eglBaseContext)
        // Devices on the model list get the software encoder. All other devices use the default
        // factory, which is given the shared EGL context and both boolean flags set to true.
        val encoderFactory: VideoEncoderFactory = if (softwareEncoderModels.contains(Build.MODEL)) {
            SoftwareVideoEncoderFactory()
        } else {
            DefaultVideoEncoderFactory(MyApp.eglBase.eglBaseContext, true, true)
        }
        val initializationOptions = PeerConnectionFactory.InitializationOptions.builder(MyApp.instance)
        // Turns on the H264 high-profile field trial, in line with the H264 preference passed to
        // requestSdp. It must be set before initialize, because initialize applies the field
        // trials.
        initializationOptions.setEnableInternalTracer(false).setFieldTrials("WebRTC-H264HighProfile/Enabled/")
        PeerConnectionFactory.initialize(initializationOptions.createInitializationOptions())
        val builder = PeerConnectionFactory.builder()
        builder.setVideoEncoderFactory(encoderFactory)
        builder.setVideoDecoderFactory(decoderFactory)
        builder.setOptions(PeerConnectionFactory.Options())
        return builder.createPeerConnectionFactory()
    }

    inner class PCObserver : PeerConnectionObserver {
        override fun onIceCandidate(candidate: IceCandidate) {
            // Each local candidate is sent as its SDP line, m-line index and mid, so the remote
            // side can rebuild an IceCandidate as addIceCandidate does here.
            outbound?.sendChannelMessage(candidate.sdp, candidate.sdpMLineIndex, candidate.sdpMid)
        }

        override fun onDataChannel(dataChannel: DataChannel) {
        }

        override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {}

        override fun onIceConnectionReceivingChange(receiving: Boolean) {}

        override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {
            StringBuilder().append("onIceGatheringChange() called with ").append(iceGatheringState)
            // onReady is signalled on every move to COMPLETE, before gatheringState is updated.
            if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {
                outbound?.onReady()
            }
            gatheringState = iceGatheringState
        }

        override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {}

        override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {}

        override fun onIceCandidatesRemoved(iceCandidates: Array<out IceCandidate>) {}

        override fun onAddStream(mediaStream: MediaStream) {
            // Only streams with no audio tracks and at most one video track are accepted. The
            // frames of that track, if there is one, are forwarded one by one through sendSignal.
            if (mediaStream.audioTracks.size > 0 || mediaStream.videoTracks.size > 1) {
                StringBuilder().append("Unknown stream: ").append(mediaStream)
                return
            }
            mediaStream.videoTracks.firstOrNull()?.addSink(object : VideoSink {
                override fun onFrame(frame: VideoFrame) {
                    outbound?.sendSignal(frame)
                }
            })
        }

        override fun onRemoveStream(mediaStream: MediaStream) {}

        override fun onRenegotiationNeeded() {
            // Any renegotiation request from the library, including one caused by adding the
            // transceiver, is passed to the listener as connect().
            outbound?.connect()
        }

        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) {
            super.onConnectionChange(newState)
            // The state is read again from peerConnection rather than taken from newState. After
            // closeConnection clears peerConnection, it reads as null and nothing is reported. NEW
            // and CONNECTING are both reported as CONNECTING.
            val connectionState = when (peerConnection?.connectionState()) {
                null -> null
                PeerConnection.PeerConnectionState.CONNECTED -> WebRtcConnectionState.CONNECTED
                PeerConnection.PeerConnectionState.NEW,
                PeerConnection.PeerConnectionState.CONNECTING -> WebRtcConnectionState.CONNECTING
                PeerConnection.PeerConnectionState.FAILED -> WebRtcConnectionState.FAILED
                PeerConnection.PeerConnectionState.DISCONNECTED -> WebRtcConnectionState.DISCONNECTED
                PeerConnection.PeerConnectionState.CLOSED -> WebRtcConnectionState.CLOSED
            }
            connectionState?.let {
                outbound?.onConnectionStateChanged(it)
            }
        }
    }
}
