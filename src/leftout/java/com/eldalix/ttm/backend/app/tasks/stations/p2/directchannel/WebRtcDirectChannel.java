/*
 * Runs one WebRTC peer connection to a single remote JID, between a platform implementation
 * created by reflection (platformInbound) and the app's messaging layer. Offer, answer and
 * candidate messages arrive through the provider's event bus in the @Subscribe handlers. Most of
 * the resulting platform calls are queued on one single-thread executor, so they run one at a time
 * in the order they were submitted. The platform calls back through the anonymous outbound object
 * in the constructor to batch candidates, reorder video codecs in SDP, report media and connection
 * state, and hand over data. Mutable flags such as connectionState, connected,
 * peerConnectionInitialized, peerConnectionPending and videoBroadcasting are written by both
 * callers and these callbacks, and they decide whether creation, negotiation and broadcasting go
 * ahead. The nested plugin offers the channel to the communication hub as a WEBRTC transport, and
 * release() unregisters from the bus and queues the platform's release.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;
import com.google.protobuf.InvalidProtocolBufferException;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.dao.AppLogDao;
import com.eldalix.ttm.backend.app.tasks.stations.RemoteVideoListener;
import com.eldalix.ttm.backend.app.utils.AppLog;
import com.eldalix.ttm.backend.app.utils.MySingleThreadExecutor;
import com.eldalix.ttm.backend.app.utils.OnceFutureTask;
import com.eldalix.ttm.backend.app.utils.PostponedTask;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationPlugin;
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationPluginInbound;
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationPluginOutbound;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.ChannelName;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.TransportMethod;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.DebugStateReporter;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

@SuppressWarnings("UnstableApiUsage")
public class WebRtcDirectChannel implements ManualRelease, DebugStateReporter {

    /**
     * Gates the fine-level logging in this class through isVerbose(); the logger is created at the
     * same level.
     */
    public final static LogLevel logLevel = LogLevel.info;
    public final static Logger logger = TMLog.getLogger(WebRtcDirectChannel.class, logLevel.level);

    /**
     * Separate log tagged "WebRTC"; each entry also carries logTag() so that entries from
     * different channel instances can be told apart.
     */
    public final static AppLog appLog = new AppLog(LogLevel.info, "WebRTC");

    /**
     * Offer options that ask to receive audio but not video, as string key-value pairs.
     */
    public static final ImmutableMap<String, String> defaultOfferOptions = ImmutableMap.of(
            "offerToReceiveAudio", "true",
            "offerToReceiveVideo", "false"
    );

    // region local objects
    public final WebRtcPlatformInbound platformInbound;
    // endregion

    public final ICEQueue iceQueue;
    /**
     * Scratch state for requestSdp: its fields are filled while one SDP is rewritten and set back
     * to null before the method returns.
     */
    public final SdpManipulator sdpManipulator = new SdpManipulator();
    /**
     * Single worker thread for platform calls, so creation, descriptions, candidates, resets and
     * release apply in the order they were submitted.
     */
    public final MySingleThreadExecutor executor = new MySingleThreadExecutor("webRtcConfiguring");

    /**
     * Dispatch in sendSignal and release() both lock on this object, so a signal is never
     * dispatched while the listeners are being released.
     */
    public final MulticastListener<RemoteVideoListener> remoteVideoListeners = new MulticastListener<>(true);

    @SuppressWarnings("CanBeFinal")
    public VideoProcessor videoProcessor;

    /**
     * Receives signaling-ready, state-change, failure and disconnect notifications for this JID.
     */
    public final MainThreadListener<WebRtcConnectionStateListener> connectionStateListeners = new MainThreadListener<>();

    /**
     * Last state reported by the platform through onConnectionStateChanged; it starts as CLOSED,
     * so the first listenForConnection call creates a peer connection.
     */
    @Nonnull
    public WebRtcConnectionState connectionState = WebRtcConnectionState.CLOSED;
    /**
     * Set to LISTENER by listenForConnection; a LISTENER restarts video broadcasting at once on
     * CONNECTED instead of after the delay.
     */
    public Role role = Role.UNKNOWN;

    // channel negotiation
    @SuppressWarnings("CanBeFinal")
    public CommunicationPluginOutbound outbound;
    public final WebRtcCommunicationPlugin communicationPlugin;

    /**
     * Becomes empty in release(), so offer callbacks that finish afterwards send nothing.
     */
    public Optional<CommunicationProvider> provider;
    public final Jid jid;

    /**
     * Set first thing in release(); startVideoBroadcasting returns early once it is true.
     */
    public boolean released = false;

    /**
     * Last quality pushed to the platform; a request is forwarded only when it differs from this
     * value.
     */
    public WebRtcVideoQuality videoQuality;

    /** active media state information */
    public boolean connected = false;
    public boolean videoBroadcasting = false;

    /**
     * Set when creation is requested, not when it completes, and cleared by closeConnection. It
     * blocks a second creation and any negotiation without a peer connection.
     */
    public boolean peerConnectionInitialized = false;
    /**
     * True from createPeerConnection until the platform reports DISCONNECTED, CONNECTED, CLOSED or
     * FAILED, or until closeConnection runs.
     */
    public boolean peerConnectionPending = false;
    public boolean negotiationStarted = false;

    public final boolean perfectNegotiation;

    public boolean listening = false;
    // whether we should automatically negotiate with this remote
    public boolean automaticNegotiationAllowed = false;

    /**
     * Reflects only the most recent remote description: true for an answer, false for an offer.
     */
    public boolean answerReceived = false;

    /**
     * @param perfectNegotiation whether negotiation requested by the platform is carried out
     */
    public WebRtcDirectChannel(Jid jid, CommunicationProvider provider, boolean perfectNegotiation) {
        // The platform class comes from PlatformClasses and is instantiated reflectively; any
        // failure is rethrown as a RuntimeException, so the constructor fails.
        PlatformClasses classes = PlatformClasses.getInstance();
        try {
            platformInbound = classes.webRtcPlatformInboundClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        new AppLogDao();

        if (logLevel.isVerbose()) {
            logger.fine("Created instance of WebRtcDirectChannel " + this);
        }
        appLog.log(LogLevel.info, logTag(), "Created for JID" + jid.asString() + ", perfectNegotiation: " + perfectNegotiation);

        this.provider = Optional.of(provider);
        this.jid = jid;
        // Registration lets the @Subscribe handlers below receive signaling messages; release()
        // unregisters this instance again.
        this.provider.get().getEventBus().register(this);
        this.perfectNegotiation = perfectNegotiation;

        // Each candidate in a flushed batch becomes a candidate message for this JID, passed to
        // the hub outbound on the WebRTCData channel.
        iceQueue = new ICEQueue(list -> {
            for (WebRtcIceCandidate iceCandidate : list) {
                outbound.onMessageReceived(this.jid, Messages.webRTCCandidateMessage(this.jid.asString(), null, iceCandidate.sdpMid, iceCandidate.sdpMLineIndex, iceCandidate.sdp).toEnvelope(), ChannelName.WebRTCData);
            }
        });

        WebRtcPlatformOutbound platformOutbound = new WebRtcPlatformOutbound() {

            // Set on DISCONNECTED so that the CLOSED report that follows notifies
            // onChannelDisconnected with true; a CLOSED report without it notifies nothing.
            public boolean disconnectPending = false;

            @Override
            public void sendChannelMessage(@Nonnull String sdp_mid, int sdp_mline_index, @Nonnull String sdp) {
                if (logLevel.isVerbose()) {
                    logger.fine("Sent SendCandidate");
                }
                WebRtcIceCandidate candidate = new WebRtcIceCandidate(sdp_mid, sdp_mline_index, sdp);
                // Locks the candidate list, as onReady does, so adding a candidate and scheduling
                // the send cannot interleave with an immediate flush.
                synchronized (iceQueue.candidates) {
                    iceQueue.candidates.add(candidate);
                    iceQueue.sendTask.postpone(200L);
                }
            }

            @Override
            public String requestSdp(@Nonnull String sdp, @Nonnull String codec_name) {
                // Any codec other than VP8, VP9 or H264 throws IllegalArgumentException; an SDP
                // that never mentions the codec is returned unchanged.
                Preconditions.checkArgument(codec_name.equals("VP8") || codec_name.equals("VP9") || codec_name.equals("H264"));
                if (!sdp.contains(codec_name)) {
                    return sdp;
                }
                sdpManipulator.preferredCodec = codec_name;
                // Lines are split on CRLF and written back with CRLF after each one, including the
                // last.
                sdpManipulator.lines = sdp.split("\r\n");

                // payload type -> codec name, RTX payloads as "RTX_" + codec of the associated payload
                HashMap<String, String> payloadCodecs = new HashMap<>();
                List<String> rtpMaps = new ArrayList<>();
                for (String line : sdpManipulator.lines) {
                    if (line.contains("a=rtpmap")) {
                        rtpMaps.add(line);
                    }
                }
                for (String rtpMap : rtpMaps) {
                    // The payload type is the text after the colon in the first token, for example
                    // "a=rtpmap:96 VP8/90000" gives "96".
                    String payload = rtpMap.split(" ")[0].split(":")[1];
                    if (rtpMap.contains("VP8")) {
                        payloadCodecs.put(payload, "VP8");
                    } else if (rtpMap.contains("VP9")) {
                        payloadCodecs.put(payload, "VP9");
                    } else if (rtpMap.contains("H264")) {
                        payloadCodecs.put(payload, "H264");
                    } else if (rtpMap.contains("rtx")) {
                        for (String line : sdpManipulator.lines) {
                            String fmtpPrefix = "a=fmtp:" + payload + " apt=";
                            if (line.contains(fmtpPrefix)) {
                                String associatedCodec = payloadCodecs.get(line.substring(fmtpPrefix.length()));
                                if (associatedCodec != null) {
                                    payloadCodecs.put(payload, "RTX_" + associatedCodec);
                                }
                                break;
                            }
                        }
                    }
                }
                sdpManipulator.payloadCodecs = payloadCodecs;

                StringBuilder builder = new StringBuilder();
                for (String line : sdpManipulator.lines) {
                    // The first three tokens of an m=video line are kept as they are, and the
                    // tokens after them are payload types.
                    if (line.contains("m=video")) {
                        List<String> parts = Arrays.asList(line.split(" "));
                        if (parts.size() > 3) {
                            // move the preferred codec and the RTX payloads right after it to the front
                            List<String> header = parts.subList(0, 3);
                            List<String> preferred = new ArrayList<>();
                            List<String> others = new ArrayList<>();
                            boolean afterPreferred = false;
                            // Example: "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98 99", with 96 VP8, 97
                            // RTX_VP8, 98 VP9 and 99 RTX_VP9, preferring VP9. 96 and 97 go to
                            // others, 98 goes to preferred and sets afterPreferred, and 99 follows
                            // it into preferred. The result is "... 98 99 96 97". An RTX payload
                            // moves only if it directly follows a preferred payload.
                            for (String payload : parts.subList(3, parts.size())) {
                                String payloadCodec = payloadCodecs.get(payload);
                                if (payloadCodec != null) {
                                    if (payloadCodec.equals(codec_name)) {
                                        preferred.add(payload);
                                        afterPreferred = true;
                                        continue;
                                    }
                                    if (afterPreferred && payloadCodec.equals("RTX_" + codec_name)) {
                                        preferred.add(payload);
                                        continue;
                                    }
                                }
                                others.add(payload);
                                afterPreferred = false;
                            }
                            List<String> reordered = new ArrayList<>();
                            reordered.addAll(header);
                            reordered.addAll(preferred);
                            reordered.addAll(others);
                            StringBuilder lineBuilder = new StringBuilder();
                            for (String part : reordered) {
                                lineBuilder.append(part);
                                if (!part.equals(reordered.get(reordered.size() - 1))) {
                                    lineBuilder.append(" ");
                                }
                            }
                            line = lineBuilder.toString();
                        }
                    }
                    builder.append(line);
                    builder.append("\r\n");
                }
                // Clears the scratch state so sdpManipulator keeps nothing from one call to the
                // next.
                sdpManipulator.preferredCodec = null;
                sdpManipulator.lines = null;
                sdpManipulator.payloadCodecs = null;
                return builder.toString();
            }

            @Override
            public void setMediaEnabled(boolean audioEnabled, boolean videoEnabled) {
                // Only audio and video both enabled counts as connected. Listeners hear of a
                // disconnect only if the channel was connected before, and the connection is then
                // closed unless the state is already FAILED or CLOSED.
                if (audioEnabled && videoEnabled) {
                    connected = true;

                    connectionStateListeners.notifyListeners(listener -> {
                        listener.onWebRtcSignalingReady(WebRtcDirectChannel.this.jid);
                    }, false);
                } else {
                    boolean wasConnected = connected;
                    connected = false;
                    if(wasConnected){
                        connectionStateListeners.notifyListeners(listener -> {
                            listener.onChannelDisconnected(WebRtcDirectChannel.this.jid, false);
                        }, false);
                    }

                    if(wasConnected && !WebRtcConnectionState.FAILED.equals(connectionState)  && !WebRtcConnectionState.CLOSED.equals(connectionState)) {
                        closeConnection();
                    }
                }
            }

            @Override
            public void sendSignal(@Nonnull Object data) {
                // Locks the same object that release() locks while releasing the listeners.
                synchronized (remoteVideoListeners) {
                    remoteVideoListeners.dispatch(listener -> {
                        listener.onRemoteSignal(data);
                    });
                }
            }

            @Override
            public void connect() {
                // Platform negotiation requests are acted on only with perfectNegotiation;
                // otherwise they are ignored.
                if (perfectNegotiation) {
                    appLog.log(LogLevel.fine, logTag(), "peerConnectionShouldNegotiate");
                    peerConnectionShouldNegotiate();
                }
            }

            @Override
            public void sendData(@Nonnull byte[] data, @Nonnull ChannelName channelName) {
                // The bytes must parse as a protobuf Envelope; data that does not parse is logged
                // and dropped.
                try {
                    outbound.onMessageReceived(jid, PbComm.Envelope.parseFrom(data), channelName);
                } catch (InvalidProtocolBufferException e) {
                    WebRtcDirectChannel.logger.severe("Cannot parse data to protobuff message! (webrtc)");
                }
            }

            @Override
            public void onConnectionStateChanged(@Nonnull WebRtcConnectionState state) {
                if (logLevel.isVerbose()) {
                    logger.fine("Current state: " + connectionState + ", new state: " + state);
                }
                // A repeated report of the same state is ignored, so the listeners and side
                // effects below fire once per change.
                if (state != connectionState) {
                    connectionState = state;
                    if (logLevel.isVerbose()) {
                        logger.fine("State just changed to " + connectionState);
                    }

                    appLog.log(LogLevel.fine, logTag(), "PeerConnectionState changed to " + state.name());

                    connectionStateListeners.notifyListeners(listener -> {
                        listener.onWebRtcDirectChannelStateChanged(WebRtcDirectChannel.this.jid, state);
                    }, false);

                    if (state == WebRtcConnectionState.FAILED) {
                        closeConnection();
                        connectionStateListeners.notifyListeners(listener -> {
                            listener.onChannelFailed(WebRtcDirectChannel.this.jid);
                        }, false);
                    }

                    // Example sequence: CONNECTED, then DISCONNECTED (reset queued,
                    // disconnectPending set), then CLOSED (onChannelDisconnected with true, flag
                    // cleared).
                    if (state == WebRtcConnectionState.DISCONNECTED) {
                        closeConnection();
                        this.disconnectPending = true;
                    }

                    if (state == WebRtcConnectionState.CLOSED && this.disconnectPending) {
                        connectionStateListeners.notifyListeners(listener -> {
                            listener.onChannelDisconnected(WebRtcDirectChannel.this.jid, true);
                        }, false);
                        this.disconnectPending = false;
                    }

                    // On CONNECTED while broadcasting, video broadcasting is stopped and started
                    // again through a once-task, unless it was stopped meanwhile. It runs at once for a listener or with perfect negotiation;
                    // otherwise it runs via restart() with the 4000 ms delay.
                    if (state == WebRtcConnectionState.CONNECTED && videoBroadcasting) {
                        //noinspection Convert2MethodRef
                        PostponedTask restartTask = new OnceFutureTask(() -> {
                                if (videoBroadcasting) {
                                    stopVideoBroadcasting();
                                    startVideoBroadcasting(null);
                                }
                        }, 4000, "restartVideoBroadcasting");

                        if (role == Role.LISTENER || perfectNegotiation) {
                            restartTask.runNow();
                        } else {
                            restartTask.restart();
                        }

                    }

                    // unblock channel negotiation
                    if (state == WebRtcConnectionState.DISCONNECTED ||
                            state == WebRtcConnectionState.CONNECTED ||
                            state == WebRtcConnectionState.CLOSED ||
                            state == WebRtcConnectionState.FAILED) {

                        // Any of these four states ends the pending creation; CONNECTING and other
                        // states leave the flag set.
                        peerConnectionPending = false;
                    }
                }
            }

            @Override
            public void onReady() {
                // Candidates gathered before the platform was ready are flushed at once instead of
                // waiting for the delayed send.
                synchronized (iceQueue.candidates) {
                    if (iceQueue.candidates.size() > 0) {
                        iceQueue.sendTask.runNow();
                    }
                }
            }
        };
        // Initialization is queued before anything else this constructor submits, so it runs ahead
        // of later platform calls on the executor.
        executor.submit(() -> platformInbound.initialize(new WebRtcConfiguration.Builder().build(), platformOutbound));
        // Frames go straight to the platform, not through the executor; when broadcasting is off
        // the frame is still sent, with only a warning.
        this.videoProcessor = new VideoProcessor() {
            @Override
            public void processFrame(@Nonnull Object cgImageRef, @Nonnull Object metadata) {
                if (!videoBroadcasting) {
                    logger.warning("Sending frame, but no video broadcasting!");
                }
                platformInbound.sendFrame(cgImageRef, metadata);
            }
        };
        communicationPlugin = new WebRtcCommunicationPlugin(jid);
    }

    // region local actions

    /**
     * Requests initialization of the peer connection on the configuring executor.
     * Does nothing if the peer connection is already initialized.
     */
    public void createPeerConnection(SimpleCallback onInitialized) {
        appLog.log(LogLevel.fine, logTag(), "createPeerConnection");
        if (peerConnectionInitialized) {
            logger.warning("Peer connection already initialized, not initializing again!");
            return;
        }

        // The flags are set before the asynchronous creation, so a second call returns early even
        // while the creation is still queued. connected is reset because media has not been
        // enabled on the new connection yet.
        peerConnectionPending = true;
        peerConnectionInitialized = true;
        connected = false;
        executor.submit(() -> platformInbound.createPeerConnection2(onInitialized));
    }

    public void addRemoteVideoListener(@Nonnull RemoteVideoListener remoteVideoListener) {
        logger.info("addRemoteVideoListener " + remoteVideoListener);
        remoteVideoListeners.addListener(remoteVideoListener);
    }

    @SuppressWarnings("Convert2MethodRef")
    public final String logTag() {
        // The hash code as a decimal string, used as the per-instance tag in appLog entries.
        return "" + hashCode();
    }

    /**
     * Just a request, processed on the configuring executor.
     *
     * Should always terminate the local connection.
     * Should prepare everything for a new connection attempt but not create new anything automatically
     */
    public void closeConnection() {
        if (logLevel.isVerbose()) {
            logger.fine("closeConnection");
        }
        appLog.log(LogLevel.info, logTag(), "closeConnection");
        // The flags are cleared at once, although the reset runs later. A createPeerConnection
        // right after this is allowed, and its creation task is queued behind the reset.
        connected = false;
        executor.submit(platformInbound::reset);

        peerConnectionInitialized = false;
        peerConnectionPending = false;
    }

    /**
     * Receive sdp from outside, either offer or answer.
     */
    public void handleSessionDescription(WebRtcSessionDescription sessionDescription) {
        appLog.log(LogLevel.info, logTag(), "handleSessionDescription: " +sessionDescription.type.toString());

        if (logLevel.isVerbose()) {
            logger.fine("handleSessionDescription " + sessionDescription);
        }
        // Queued on the executor so the description is applied in order with peer-connection
        // creation and candidate additions.
        executor.submit(() -> handleNormalSessionDescription(sessionDescription));
    }

    /**
     * Runs on the executor. Once a remote offer is applied,
     * negotiation is attempted; a failed apply is logged and goes no further.
     */
    public final void handleNormalSessionDescription(WebRtcSessionDescription sessionDescription) {
        if (logLevel.isVerbose()) {
            logger.fine("handleSessionDescription normalBlock " + sessionDescription.type);
        }
        // offer or answer received
        answerReceived = sessionDescription.type == WebRtcSessionDescription.SessionType.ANSWER;

        platformInbound.setRemoteDescription(sessionDescription, error_shard -> {
            if (error_shard != null) {
                logger.warning("setRemoteDescription failed " + error_shard);
                return;
            }
            if (logLevel.isVerbose()) {
                logger.fine("setRemoteDescription is done " + sessionDescription.type);
            }
            if (sessionDescription.type == WebRtcSessionDescription.SessionType.OFFER) {
                // Offer creation is queued on the executor again, not run inside this callback.
                peerConnectionShouldNegotiate();
            }
        });
    }

    //region channel negotiation
    @Subscribe
    public void handleCandidate(Messages.WebRTCCandidateMessage webRTCCandidateMessage) {
        if (logLevel.isVerbose()) {
            logger.fine("received Candidate message");
        }
        // The message's mid, label (as the m-line index) and candidate string are queued, so they
        // apply after any remote description queued earlier.
        executor.submit(() -> platformInbound.addIceCandidate(new WebRtcIceCandidate(webRTCCandidateMessage.getMid(), webRTCCandidateMessage.getLabel(), webRTCCandidateMessage.getCandidate())));
    }

    @Subscribe
    public void handleCreateAnswer(Messages.WebRTCCreateAnswerMessage createAnswerMessage) {
        appLog.log(LogLevel.fine, logTag(), "handleCreateAnswer");
        if (logLevel.isVerbose()) {
            logger.fine("received createAnswer message");
        }
        handleSessionDescription(new WebRtcSessionDescription(WebRtcSessionDescription.SessionType.ANSWER, createAnswerMessage.getSdp()));
    }

    @Subscribe
    public void handleCreateOffer(Messages.WebRTCCreateOfferMessage createOfferMessage) {
        appLog.log(LogLevel.fine, logTag(), "handleCreateOffer");
        if (logLevel.isVerbose()) {
            logger.fine("received createOffer message");
        }
        // when we are listening, we allow remote peer to initiate negotiation to us
        if (listening) {
            // The flag is set before the offer is handled, so the negotiation started after the
            // offer is applied sees it.
            this.automaticNegotiationAllowed = true;
        }
        handleSessionDescription(new WebRtcSessionDescription(WebRtcSessionDescription.SessionType.OFFER, createOfferMessage.getSdp()));
    }
    // endregion


    public void stopVideoBroadcasting() {
        appLog.log(LogLevel.fine, logTag(), "stopVideoBroadcasting");
        // The flag is cleared at once, so a pending restart task sees it and skips the restart;
        // the platform stop is queued.
        videoBroadcasting = false;
        executor.submit(() -> {
            platformInbound.stopVideoBroadcasting();
        });
    }

    /**
     * Sets a created offer as the local description and, once that is done, sends it to the peer.
     */
    private void applyLocalOffer(WebRtcSessionDescription offer) {
        platformInbound.setLocalDescription(offer, error -> {
            if (error == null) {
                // The offer goes to the peer only if the local description was applied without an
                // error and the provider has not been cleared by release().
                provider.ifPresent(p -> p.sendMessage(new Messages.WebRTCCreateOfferMessage(offer.sdp)));
            }
        });
    }

    public final void createOffer() {
        // Unlike peerConnectionShouldNegotiate, this calls the platform on the caller's thread and
        // checks neither the initialized flag nor the allowed flag.
        WebRtcMediaConstraints constraints = new WebRtcMediaConstraints(null, null);
        platformInbound.createOffer(constraints, (error_shard, offer) -> {
            if (error_shard != null || offer == null) {
                logger.warning("createOffer failed " + error_shard);
            } else {
                applyLocalOffer(offer);
            }
        });
    }
    // endregion

    public void listenForConnection() {
        appLog.log("listenForConnection - start");
        // Role and listening are set before creation, so an offer that arrives later turns on
        // automatic negotiation.
        role = Role.LISTENER;
        listening = true;

        // A new peer connection is created only from FAILED or CLOSED; in any other state the call
        // is logged and the existing connection is left alone.
        if (connectionState == WebRtcConnectionState.FAILED ||
                connectionState == WebRtcConnectionState.CLOSED) {
            createPeerConnection(null);
        } else {
            appLog.log(LogLevel.warning, logTag(), "listenForConnection - in wrong stae " + connectionState.name() + ", cancel");
            logger.warning("Should not happen - listen for connection when not needed - in state " + connectionState);
        }
    }

    /**
     * Starts automatic negotiation when the peer connection is initialized and negotiation is allowed.
     */
    public final void peerConnectionShouldNegotiate() {
        if (!peerConnectionInitialized) {
            appLog.log(LogLevel.warning, logTag(), "peerConnectionShouldNegotiate - not initialized, cancel");
            logger.warning("PeerConnection not initialized, negotiation cancel");
            return;
        }

        if (!automaticNegotiationAllowed) {
            appLog.log(LogLevel.fine, logTag(), "peerConnectionShouldNegotiate - not allowed, cancel");
            if (logLevel.isVerbose()) {
                logger.fine("Automatic negotiation not allowed, cancel");
            }
            return; // negotiation is not allowed, cancel
        }

        if (logLevel.isVerbose()) {
            logger.fine("peerConnectionShouldNegotiate - run");
        }
        // Marked before the offer is queued; a failed createOffer only logs and does not reset
        // this flag.
        negotiationStarted = true;
        WebRtcMediaConstraints constraints = new WebRtcMediaConstraints(null, null);

        executor.submit(() -> platformInbound.createOffer(constraints, (error_shard, offer) -> {
            if (error_shard != null || offer == null) {
                logger.warning("createOffer failed " + error_shard);
            } else {
                applyLocalOffer(offer);
            }
        }));
    }
    // endregion

    @Override
    public void release() {
        // Set first, so startVideoBroadcasting calls made afterwards, including one from a pending
        // restart task, return early.
        released = true;
        provider.get().getEventBus().unregister(this);

        if (videoBroadcasting) {
            stopVideoBroadcasting();
        }
        iceQueue.release();
        connectionStateListeners.release();
        synchronized (remoteVideoListeners) {
            remoteVideoListeners.release();
        }
        videoProcessor = null;

        this.provider = Optional.empty();

        // The connection is closed only if it is not already CLOSED; the platform release is
        // queued after any stop and reset tasks queued above.
        if (connectionState != WebRtcConnectionState.CLOSED) {
            closeConnection();
        }
        this.executor.submit(platformInbound::release);
    }

    public void removeRemoteVideoListener(@Nonnull RemoteVideoListener remoteVideoListener) {
        logger.info("removeRemoteVideoListener " + remoteVideoListener);
        remoteVideoListeners.removeListener(remoteVideoListener);
    }

    /**
     * Request to start video broadcasting an set bitrate.
     * If there is no opened connection, invoking this any way is ok.
     */
    public void startVideoBroadcasting(WebRtcVideoQuality videoQuality) {
        if (released) {
            logger.fine("startVideoBroadcasting after release");
            return;
        }

        appLog.log(LogLevel.fine, logTag(), "startVideoBroadcasting");
        logger.fine("startVideoBroadcasting " + this.connectionState);

        // A null quality keeps the current one, and an equal quality sends nothing new to the
        // platform.
        if (videoQuality != null && !videoQuality.equals(this.videoQuality)) {
            this.videoQuality = videoQuality;

            // apply the new video quality
            executor.submit(() -> platformInbound.setVideoQuality(videoQuality.bitrate));
        }

        videoBroadcasting = true;
        // After any quality change, a sendFrame with no frame and timestamp 0 is queued.
        executor.submit(() -> platformInbound.sendFrame(null, (long) 0));
    }

    public enum Role {
        UNKNOWN, INITIATOR, LISTENER
    }

    /**
     * Offers this channel to the communication hub as the "webrtc" transport for this one JID.
     */
    public class WebRtcCommunicationPlugin extends CommunicationPlugin {
        public WebRtcCommunicationPlugin(Jid jid) {
            super(TransportMethod.WEBRTC, false, jid, "webrtc", new CommunicationPluginInbound() {
                @Override
                public boolean isAvailable() {
                    // Both conditions are needed: for example, CONNECTED with connected false
                    // (media not enabled) reports the transport as unavailable.
                    return (connectionState == WebRtcConnectionState.CONNECTED || connectionState == WebRtcConnectionState.CONNECTING) && connected;
                }

                @Override
                public void setOutbound(@Nonnull CommunicationPluginOutbound outbound) {
                    WebRtcDirectChannel.this.outbound = outbound;
                }

                @Override
                public void deliver(@Nonnull Jid jid, @Nonnull PbComm.Envelope envelope, @Nonnull ChannelName channelName) {
                    // The envelope is serialized and handed straight to the platform, not through
                    // the executor.
                    WebRtcDirectChannel.this.platformInbound.sendData(envelope.toByteArray(), channelName);
                }
            });
        }

        @Override
        public boolean acceptsJid(@Nonnull Jid jid) {
            // Only envelopes for this exact JID are accepted, and only while the transport is
            // available.
            return WebRtcDirectChannel.this.jid.equals(jid) && isAvailable();
        }
    }
}
