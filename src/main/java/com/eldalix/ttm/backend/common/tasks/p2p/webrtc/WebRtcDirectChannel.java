/*
 * Runs one WebRTC peer connection to a single remote JID and exposes its data channels as a WEBRTC
 * communication plugin. Three inputs drive it: public calls such as initiateConnection,
 * listenForConnection and startVideoBroadcasting; signaling messages (candidates, offers, answers)
 * delivered through the provider's event bus; and platform callbacks gathered in one
 * WebRtcPlatformOutbound object built in the constructor. Most platform work is queued on a
 * single-thread executor, so it runs in submission order. The public flags and connectionState are
 * shared by all three paths. A peer connection can only be created from CLOSED, and release
 * unregisters, cancels timers and closes the connection.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;
import com.google.protobuf.InvalidProtocolBufferException;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPlugin;
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPluginInbound;
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPluginOutbound;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.comm.messages.TransportMethod;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.DebugStateReporter;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.networking.video.RemoteVideoListener;
import com.eldalix.ttm.backend.common.utils.AppLog;
import com.eldalix.ttm.backend.common.utils.DelayedTask;
import com.eldalix.ttm.backend.common.utils.MySingleThreadExecutor;
import com.eldalix.ttm.backend.common.utils.OnceFutureTask;
import com.eldalix.ttm.backend.common.utils.PostponedTask;

import java.util.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Handles WebRTC connection and communication. Implements communication by extending {@link CommunicationPlugin} with {@link WebRtcCommunicationPlugin}.
 */
public class WebRtcDirectChannel implements ManualRelease, DebugStateReporter {

    /**
     * One level controls both loggers; LOGGER.fine calls are wrapped in LOG_LEVEL.isEnabled() so
     * the message strings are only built when that level is on.
     */
    public static final LogLevel LOG_LEVEL = LogLevel.DEBUG;
    public static final Logger LOGGER = TMLog.getLogger(WebRtcDirectChannel.class, LOG_LEVEL.level);
    public static final AppLog APP_LOG = new AppLog(LOG_LEVEL, "WebRTC");

    /**
     * Delay for the video restart task created on CONNECTED: 4 s gives 4000 ms. An initiator
     * without perfect negotiation waits this long; a listener or a perfect-negotiation peer runs
     * the task at once.
     */
    public static final long RESTART_VIDEO_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(4);

    /**
     * Time in milliseconds to wait for the connection before the connection watchdog fires.
     */
    public static final long CONNECTION_WATCHDOG_MILLIS = TimeUnit.SECONDS.toMillis(25);

    /**
     * Only requestLocalDescription uses these constraints: it asks to receive audio but not video.
     * negotiate and createAnswer pass null constraints instead.
     */
    public final static ImmutableMap<String, String> OFFER_OPTIONS = ImmutableMap.of(
            "offerToReceiveAudio", "true",
            "offerToReceiveVideo", "false");


    /**
     * Taken once from the CommonPlatformClasses singleton; every SDP, ICE, data and video call to
     * the native side goes through this object.
     */
    public final WebRtcPlatformInbound platformInbound = CommonPlatformClasses.getInstance().getWebRtcPlatform();

    /**
     * Holds the last state reported through onConnectionStateChanged. It starts as CLOSED, which
     * is the only state from which createPeerConnection builds a connection.
     */
    @Nonnull
    public WebRtcConnectionState connectionState = WebRtcConnectionState.CLOSED;

    /**
     * Listeners to notify when the WebRTC connection state changes.
     */
    public final MainThreadListener<WebRtcConnectionStateListener> connectionStateListeners =
            new MainThreadListener<>();

    /**
     * Frame dispatch, release and the duplicate check in addRemoteVideoListener all synchronize on
     * this object, so frames are not dispatched while release runs on it.
     */
    public final MulticastListener<RemoteVideoListener> remoteVideoListeners = new MulticastListener<>(false);

    /**
     * Current video quality. Used to skip repeated updates to the same quality.
     */
    public WebRtcVideoQuality videoQuality;

    /**
     * Scratch holder for processLocalSdp: codec, lines and payloadCodecs are filled during one
     * call and reset to null at its end, so they hold meaningful values only inside that call.
     */
    public final SdpManipulator sdpManipulator = new SdpManipulator();

    /**
     * Forwards video frames to the platform while broadcasting. Null after release.
     */
    public VideoProcessor videoProcessor;

    /**
     * True when the data channels are open and ready to send/receive data.
     */
    public boolean dataChannelOpen = false;

    /**
     * True while a peer connection is being created.
     */
    public boolean peerConnectionPending = false;

    /**
     * True when video should be broadcasting. {@link #release()} or {@link #stopVideoBroadcasting()} ensures it is false.
     */
    public boolean videoBroadcasting = false;

    /**
     * negotiating is set by requestLocalDescription and negotiate before the offer task is queued;
     * lastSessionWasAnswer records whether the most recently applied remote description was an
     * answer.
     */
    public boolean negotiating = false;
    public boolean lastSessionWasAnswer = false;

    /**
     * If negotiation is allowed
     */
    public boolean negotiationAllowed = false;

    /**
     * Fixed at construction. When true, onNegotiationNeeded starts an offer and a video restart on
     * CONNECTED runs at once instead of after RESTART_VIDEO_DELAY_MILLIS.
     */
    public final boolean perfectNegotiation;

    /**
     * True only after listenForConnection and cleared by initiateConnection; while it is true, an
     * incoming offer turns on negotiationAllowed.
     */
    public boolean listening = false;

    /**
     * initiateConnection sets INITIATOR and refuses to run when the role is already LISTENER;
     * listenForConnection sets LISTENER without any check.
     */
    public Role role = Role.UNKNOWN;

    /**
     * Volatile because it is written by release and read by callbacks and tasks that may run on
     * other threads, such as the executor and the platform callbacks.
     */
    public volatile boolean released = false;

    public Optional<CommunicationProvider> communicationProvider;

    /**
     * Buffers locally gathered candidates. onIceCandidate adds to candidates and
     * onIceGatheringComplete flushes them, both while holding the candidates list as the lock.
     */
    public final ICEQueue iceQueue;

    /**
     * Assigned through setOutbound of the plugin's inbound; onDataReceived hands every parsed
     * envelope to it.
     */
    public CommunicationPluginOutbound pluginOutbound;

    /**
     * The {@link WebRtcCommunicationPlugin}. Using WebRTC DataChannel for communication with remote JID.
     */
    @Nonnull
    public final WebRtcCommunicationPlugin communicationPlugin;

    public final SmartTimer additionalFramesTimer = new SmartTimer("additionalFrames");

    /**
     * Started when the connection becomes new or connecting and canceled once it is connected.
     */
    public final DelayedTask initiateConnectionTimeoutTask = new DelayedTask("initiateConnectionTimeoutTask");

    public Optional<GenericFrameData> pendingFrameData = Optional.empty();

    /**
     * The processor reads videoBroadcasting on every frame, so stopVideoBroadcasting stops
     * forwarding from the next frame on without replacing the processor.
     */
    private VideoProcessor createVideoProcessor() {
        return new VideoProcessor() {
            @Override
            public void processFrame(@Nonnull Object handle, @Nonnull Object software, boolean sensitive) {
                if (videoBroadcasting) {
                    platformInbound.sendVideoFrame(handle, software);
                }
            }
        };
    }

    /**
     * Every key is prefixed with the simple class name and hashCode, for example
     * "WebRtcDirectChannel#12345.connectionState", so the maps of several channels can be merged
     * without clashes. The signaling state is queried live from the platform.
     */
    @Nonnull
    public final HashMap<String, String> getDebugState() {
        HashMap<String, String> result = new HashMap<>();
        // videoQuality stays null until startVideoBroadcasting receives a non-null quality, so the
        // string "null" is reported in its place.
        String videoQualityString = (videoQuality == null ? "null" : videoQuality.name());

        result.put(getClass().getSimpleName() + "#" + hashCode() + ".remoteJid", remoteJid.asString());
        result.put(getClass().getSimpleName() + "#" + hashCode() + ".connectionState", connectionState.name());
        result.put(getClass().getSimpleName() + "#" + hashCode() + ".signalingState", platformInbound.getSignalingState().name());
        result.put(getClass().getSimpleName() + "#" + hashCode() + ".videoQuality", videoQualityString);
        result.put(getClass().getSimpleName() + "#" + hashCode() + ".perfectNegotiation", Boolean.toString(this.perfectNegotiation));
        return result;
    }

    /**
     * The flag is cleared before the lifecycle task is queued, so frames stop being forwarded even
     * while earlier executor tasks are still pending.
     */
    public final void stopVideoBroadcasting() {
        APP_LOG.logInfo(getLogId(), "stopVideoBroadcasting");

        videoBroadcasting = false;
        executor.submit(new WebRtcLifecycleTask(this, 0));
    }

    /**
     * Only local flags change synchronously here; the platform close runs later on the executor.
     * connectionState is not touched here and changes only when the platform reports a new state.
     */
    public final void closeConnection() {
        if (LOG_LEVEL.isEnabled()) {
            LOGGER.fine("closeConnection");
        }

        APP_LOG.logError(getLogId(), "closeConnection");
        dataChannelOpen = false;

        executor.submit(new WebRtcPlatformTask(platformInbound, 1));
        peerConnectionPending = false;
    }

    /**
     * Throws IllegalStateException if the same listener is already registered, so a listener is
     * never added twice.
     */
    public final void addRemoteVideoListener(@Nonnull RemoteVideoListener remoteVideoListener) {
        boolean contains;
        synchronized (remoteVideoListeners) {
            contains = remoteVideoListeners.listeners.contains(remoteVideoListener);
        }
        if (contains) {
            throw new IllegalStateException("Remote video listener is already here: " + remoteVideoListener);
        }
        remoteVideoListeners.addListener(remoteVideoListener);
    }

    /**
     * Field initializers run before the constructor body whatever their position in the class, so
     * the executor already exists when the constructor submits its first task.
     */
    public final MySingleThreadExecutor executor = new MySingleThreadExecutor("webRtcConfiguring");

    /**
     * Describes which role this peer has in the connection.
     * {@link #INITIATOR} - initiates the connection.
     * {@link #LISTENER} - listens for an incoming connection.
     * {@link #UNKNOWN} - default value. Should eventually be set to {@link #INITIATOR} or {@link #LISTENER}.
     */
    public enum Role {
        UNKNOWN, INITIATOR, LISTENER
    }

    /**
     * Identifies the peer for the communication plugin, for canHandle, as the sender of received
     * envelopes and in the debug state.
     */
    @Nonnull
    public final Jid remoteJid;

    public WebRtcDirectChannel(@Nonnull Jid jid, @Nonnull CommunicationProvider communicationProvider, boolean perfectNegotiation) {
        new WebRtcLifecycleTask(this, 5);

        if (LOG_LEVEL.isEnabled()) {
            LOGGER.fine("Created instance of WebRtcDirectChannel " + this);
        }
        APP_LOG.logError(getLogId(), "Created for JID" + jid.value + ", perfectNegotiation: " + perfectNegotiation);

        this.communicationProvider = Optional.of(communicationProvider);
        this.remoteJid = jid;
        // This registration enables handleCandidate, handleCreateAnswer and handleCreateOffer;
        // release removes it through the same provider before clearing communicationProvider.
        this.communicationProvider.get().getEventBus().register(this);
        this.perfectNegotiation = perfectNegotiation;
        iceQueue = new ICEQueue(new WebRtcSessionDescriptionHandler(this, 2));

        // The platform calls these methods. They update the shared fields of the channel and
        // notify its listeners.
        WebRtcPlatformOutbound platformOutbound = new WebRtcPlatformOutbound() {

            @Override
            public void onDataChannelsStateChanged(boolean canSendText, boolean canSendBinary) {
                if (LOG_LEVEL.isEnabled()) {
                    LOGGER.fine("Data channel oppened audio: " + canSendText + ", communication: " + canSendBinary);
                }
                if (canSendText && canSendBinary) {
                    dataChannelOpen = true;
                    connectionStateListeners.notifyListeners(new WebRtcListenerNotifier(0, WebRtcDirectChannel.this));

                } else {
                    // The old value is captured before clearing it, so the closed notice fires
                    // only on an open-to-closed change, and repeated partial reports do not notify
                    // again.
                    boolean wasConnectedBefore = dataChannelOpen;
                    dataChannelOpen = false;
                    if (wasConnectedBefore) {
                        connectionStateListeners.notifyListeners(new WebRtcListenerNotifier(1, WebRtcDirectChannel.this));
                    }

                    // FAILED is left out because onConnectionStateChanged already closes the
                    // connection on FAILED, and a CLOSED connection needs no close call.
                    if (wasConnectedBefore && !(connectionState == WebRtcConnectionState.FAILED
                            || connectionState == WebRtcConnectionState.CLOSED)) {
                        closeConnection();
                    }
                }
            }

            @Override
            public void onRemoteVideoFrame(@Nonnull Object frame) {
                // The same lock as in release, so a frame cannot be dispatched while the listeners
                // are being released.
                synchronized (remoteVideoListeners) {

                    remoteVideoListeners.dispatch(new WebRtcListenerNotifier(2, frame));
                }
            }

            @Override
            public void onNegotiationNeeded() {
                // Without perfect negotiation the platform request is ignored, and offers come
                // only from explicit negotiate or requestLocalDescription calls.
                if (perfectNegotiation) {
                    APP_LOG.logInfo(getLogId(), "peerConnectionShouldNegotiate");
                    negotiate();
                }
            }

            @Override
            public void onConnectionStateChanged(@Nonnull WebRtcConnectionState value) {
                String logmsg = "PeerConnectionState " + WebRtcDirectChannel.this.connectionState.name() + " => " + value.name();
                if (LOG_LEVEL.isEnabled()) {
                    LOGGER.fine(logmsg);
                }
                APP_LOG.logError(getLogId(), logmsg);

                if (value != connectionState) {
                    connectionState = value;

                    if (LOG_LEVEL.isEnabled()) {
                        LOGGER.fine("State just changed to " + connectionState);
                    }
                    connectionStateListeners.notifyListeners(new ConnectionStateNotifier(WebRtcDirectChannel.this, value));

                    // Connection failed - close it
                    if (value == WebRtcConnectionState.FAILED) {
                        // A failed or lost connection is closed and then restarted. Because the
                        // state is now not CLOSED, scheduleWebRtcRestart only sets
                        // restartRequested, and the restart notice is sent when CLOSED is reported
                        // later.
                        closeConnection();
                        scheduleWebRtcRestart();
                    }
                    // Connection lost - close it
                    if (value == WebRtcConnectionState.DISCONNECTED) {
                        closeConnection();
                        scheduleWebRtcRestart();
                    }

                    if (value == WebRtcConnectionState.CLOSED) {
                        // Finishes a restart that was deferred while the connection was still
                        // open.
                        if (restartRequested) {
                            LOGGER.info("shouldRestartWebRtcIfPossible");
                            restartWebRtcIfPossible();
                        }
                    }

                    if (value == WebRtcConnectionState.CONNECTING || value == WebRtcConnectionState.NEW) {
                        LOGGER.info("Start connection watchdog - state changed to " + value.name());
                        // Inside the anonymous class, this is the callback object, not the
                        // channel, so this lock is held on the platform outbound instance.
                        synchronized (this) {
                            LOGGER.info("[initialConnectionTask] WebRTC connection watchdog started");

                            // After release the task has been released, so no new watchdog is
                            // scheduled. Otherwise it fires after 25000 ms unless a CONNECTED
                            // report cancels it first.
                            if (!released) {
                                initiateConnectionTimeoutTask.schedule(
                                        CONNECTION_WATCHDOG_MILLIS, new WebRtcTimeoutTask(WebRtcDirectChannel.this, 1));
                            }
                        }
                    }

                    if (value == WebRtcConnectionState.CONNECTED) {
                        // The connection is up, so the connection watchdog is no longer needed.
                        LOGGER.info("Canceling initiateConnectionTimeoutTask");
                        APP_LOG.logError(null, "Canceling initiateConnectionTimeoutTask");

                        initiateConnectionTimeoutTask.cancel();

                        // Only a channel that is still broadcasting restarts video. role !=
                        // LISTENER also covers UNKNOWN, so an UNKNOWN or INITIATOR peer without
                        // perfect negotiation waits 4000 ms, and every other peer runs the task at
                        // once.
                        if (videoBroadcasting) {
                            PostponedTask task = new OnceFutureTask(
                                    new WebRtcTimeoutTask(WebRtcDirectChannel.this, 0),
                                    RESTART_VIDEO_DELAY_MILLIS,
                                    "restartVideoBroadcasting");

                            if (role != Role.LISTENER && !perfectNegotiation) {
                                task.resetDelay();
                            } else {
                                task.runNow();
                            }
                        }
                    }

                    // Pending is cleared on every settled state. NEW and CONNECTING keep it set
                    // while creation is still in progress.
                    if ((value == WebRtcConnectionState.FAILED) || (value == WebRtcConnectionState.DISCONNECTED)
                            || (value == WebRtcConnectionState.CONNECTED) || (value == WebRtcConnectionState.CLOSED)) {
                        peerConnectionPending = false;
                    }

                }
            }

            @Override
            public void onDataReceived(@Nonnull byte[] data, @Nonnull ChannelName channelName) {
                try {
                    PbComm.Envelope envelope = PbComm.Envelope.parseFrom(data);
                    pluginOutbound.onEnvelopeReceived(remoteJid, envelope, channelName);
                } catch (InvalidProtocolBufferException e) {
                    LOGGER.severe("Cannot parse data to protobuff message! (webrtc)");
                }
            }

            @Override
            @Nonnull
            public String processLocalSdp(@Nonnull String sdp) {

                String out = sdp;
                if (sdp.contains("H264")) {
                    sdpManipulator.codec = "H264";
                    // SDP lines are separated by CRLF, so splitting on it gives one attribute or
                    // media line per element.
                    sdpManipulator.lines = sdp.split("\r\n");

                    // Map each payload type to its codec name
                    HashMap<String, String> payloadCodecs = new HashMap<>();
                    List<String> rtpMaps = new ArrayList<>();
                    for (String line : sdpManipulator.lines) {
                        if (line.contains("a=rtpmap")) {
                            rtpMaps.add(line);
                        }
                    }
                    for (String rtpMap : rtpMaps) {
                        // For "a=rtpmap:96 VP8/90000", the text before the first space is
                        // "a=rtpmap:96", and the part after the colon gives payload "96".
                        String payload = rtpMap.split(" ")[0].split(":")[1];
                        if (rtpMap.contains("VP8")) {
                            payloadCodecs.put(payload, "VP8");
                        } else if (rtpMap.contains("VP9")) {
                            payloadCodecs.put(payload, "VP9");
                        } else if (rtpMap.contains("H264")) {
                            payloadCodecs.put(payload, "H264");
                        } else if (rtpMap.contains("rtx")) {
                            // A retransmission payload is tagged with the codec of the payload it refers to
                            for (String line : sdpManipulator.lines) {
                                String aptPrefix = "a=fmtp:" + payload + " apt=";
                                if (line.contains(aptPrefix)) {
                                    // The whole rest of the fmtp line is used as the key, so a
                                    // match needs nothing after the apt number. The map is built
                                    // in one pass, so the referenced payload must appear earlier
                                    // among the rtpmap lines.
                                    String referencedCodec = payloadCodecs.get(line.substring(aptPrefix.length()));
                                    if (referencedCodec != null) {
                                        payloadCodecs.put(payload, "RTX_".concat(referencedCodec));
                                    }
                                    // The search stops at the first fmtp line for this payload,
                                    // whether or not its codec was found.
                                    break;
                                }
                            }
                        }
                    }
                    sdpManipulator.payloadCodecs = payloadCodecs;

                    StringBuilder builder = new StringBuilder();
                    for (String line : sdpManipulator.lines) {
                        // The first three tokens (media, port, protocol), as in "m=video 9
                        // UDP/TLS/RTP/SAVPF", are kept in place; the payload list starts at index
                        // 3.
                        if (line.contains("m=video")) {
                            List<String> parts = Arrays.asList(line.split(" "));
                            if (parts.size() > 3) {
                                // Move the preferred codec and the retransmission payloads right after it to the front
                                List<String> header = parts.subList(0, 3);
                                List<String> preferred = new ArrayList<>();
                                List<String> others = new ArrayList<>();
                                boolean afterPreferred = false;
                                // With 96=VP8, 97=RTX_VP8, 102=H264 and 103=RTX_H264, the list "96
                                // 97 102 103" becomes preferred [102, 103] and others [96, 97].
                                // The original order is kept within each group.
                                for (String payload : parts.subList(3, parts.size())) {
                                    String codec = sdpManipulator.payloadCodecs.get(payload);
                                    if (codec != null) {
                                        if (codec.equals(sdpManipulator.codec)) {
                                            preferred.add(payload);
                                            afterPreferred = true;
                                            continue;
                                        }
                                        // An RTX payload moves only if it directly follows an H264
                                        // payload or another moved RTX payload; any payload added
                                        // to others resets afterPreferred.
                                        if (afterPreferred && codec.equals("RTX_" + sdpManipulator.codec)) {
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
                                StringBuilder joined = new StringBuilder();
                                // Parts are joined with single spaces; a space is added after a
                                // part only when it differs from the last part's text.
                                for (String part : reordered) {
                                    joined.append(part);
                                    if (!part.equals(reordered.get(reordered.size() - 1))) {
                                        joined.append(" ");
                                    }
                                }
                                line = joined.toString();
                            }
                        }
                        builder.append(line);
                        builder.append("\r\n");
                    }
                    // The scratch fields are cleared so that no state from this SDP carries over
                    // to the next call.
                    sdpManipulator.codec = null;
                    sdpManipulator.lines = null;
                    sdpManipulator.payloadCodecs = null;
                    out = builder.toString();
                }
                return out;
            }

            @Override
            public void onIceCandidate(int sdpMLineIndex, @Nonnull String sdpMid, @Nonnull String sdp) {
                if (LOG_LEVEL.isEnabled()) {
                    LOGGER.fine("Sent SendCandidate");
                }

                WebRtcIceCandidate candidate = new WebRtcIceCandidate(sdpMid, sdpMLineIndex, sdp);
                synchronized (iceQueue.candidates) {
                    iceQueue.candidates.add(candidate);
                    iceQueue.sendTask.setDelay(200L);
                }
            }

            @Override
            public void onIceGatheringComplete() {
                // Once gathering ends, queued candidates are sent without waiting for the delay;
                // an empty queue sends nothing.
                synchronized (iceQueue.candidates) {
                    if (iceQueue.candidates.size() > 0) {
                        iceQueue.sendTask.runNow();
                    }
                }
            }
        };


        // The callback object is handed to the platform on the executor, so it is in place before
        // any task submitted after this line runs.
        executor.submit(new WebRtcChannelTask(this, platformOutbound, 4));

        videoProcessor = createVideoProcessor();

        // Created last; its inbound reads connectionState, dataChannelOpen and platformInbound
        // from this channel whenever it is queried.
        communicationPlugin = new WebRtcCommunicationPlugin(remoteJid);
    }

    /**
     * Creates an offer with {@link #OFFER_OPTIONS}, whether or not negotiation is allowed.
     */
    public final void requestLocalDescription() {
        // Unlike negotiate, this offer does not check negotiationAllowed and uses OFFER_OPTIONS
        // instead of null constraints.
        negotiating = true;
        executor.submit(new WebRtcChannelTask(this, new WebRtcMediaConstraints(OFFER_OPTIONS), 1));
    }

    /**
     * Creates a new offer if negotiation is allowed.
     */
    public final void negotiate() {

        // A CLOSED state is only reported to crash logging here; the method does not return, so
        // whether an offer is made depends only on negotiationAllowed.
        boolean connectionStateNeedsNegotiation =
                connectionState == WebRtcConnectionState.NEW ||
                        connectionState == WebRtcConnectionState.CONNECTING ||
                        connectionState == WebRtcConnectionState.CONNECTED ||
                        connectionState == WebRtcConnectionState.FAILED ||
                        connectionState == WebRtcConnectionState.DISCONNECTED;

        if (!connectionStateNeedsNegotiation) {
            String logmsg = "peerConnectionShouldNegotiate - not able to negotiate because of state " + connectionState;
            APP_LOG.logDebug(getLogId(), logmsg);
            CrashlyticsLogger.logException(new CrashlyticsException(logmsg, "peerConnectionShouldNegotiate", null));
        }


        // In this class negotiationAllowed becomes true only when an offer arrives while
        // listening, and nothing here sets it back to false.
        if (!negotiationAllowed) {
            APP_LOG.logInfo(getLogId(), "peerConnectionShouldNegotiate - not allowed, cancel");

            if (LOG_LEVEL.isEnabled()) {
                LOGGER.fine("peerConnectionShouldNegotiate - not allowed, cancel");
            }
            return;
        }

        if (LOG_LEVEL.isEnabled()) {
            LOGGER.fine("peerConnectionShouldNegotiate - run");
        }
        negotiating = true;
        WebRtcMediaConstraints constr = new WebRtcMediaConstraints(null);

        executor.submit(new WebRtcChannelTask(this, constr, 1));
    }


    /**
     * If the connection is not yet CLOSED, the restart is deferred through restartRequested until
     * onConnectionStateChanged reports CLOSED; if it is already CLOSED, listeners are told at
     * once.
     */
    public final void scheduleWebRtcRestart() {
        if (connectionState != WebRtcConnectionState.CLOSED) {
            restartRequested = true;
        } else {
            restartWebRtcIfPossible();
        }
    }

    /**
     * Starts sending video (via {@link #platformInbound}).
     * Can be called twice even if already sending.
     */
    public final void startVideoBroadcasting(WebRtcVideoQuality quality) {
        // After release nothing is queued and the broadcasting flag stays false.
        if (released) {
            LOGGER.fine("startVideoBroadcasting after release");
            return;
        }

        String msg = "startVideoBroadcasting " + connectionState;
        APP_LOG.logInfo(getLogId(), msg);
        LOGGER.fine(msg);

        // A quality task is queued only for a non-null quality that differs from the current one;
        // calling again with the same quality skips it but still sets the flag and queues the
        // lifecycle task.
        if (quality != null) {
            if (!quality.equals(this.videoQuality)) {
                this.videoQuality = quality;
                this.executor.submit(new WebRtcChannelTask(this, quality, 3));
            }
        }
        videoBroadcasting = true;
        this.executor.submit(new WebRtcLifecycleTask(this, 2));
    }

    /**
     * Preconditions throw IllegalStateException while a creation is pending or once the role is
     * LISTENER. Only CLOSED creates a connection; DISCONNECTED, CONNECTING and CONNECTED are only
     * logged, and NEW or FAILED do nothing.
     */
    public final void initiateConnection() {
        APP_LOG.logError(null, "initiateConnection - start");
        if (LOG_LEVEL.isEnabled()) {
            LOGGER.fine("initiateConnection - start");
        }
        Preconditions.checkState(!peerConnectionPending); // Should not initiate a new connection while waiting for the previous one
        Preconditions.checkState(role == Role.UNKNOWN || role == Role.INITIATOR); // Should not initiate connection if we are already Listener
        role = Role.INITIATOR;
        listening = false;

        if (connectionState == WebRtcConnectionState.CLOSED) {
            if (LOG_LEVEL.isEnabled()) {
                LOGGER.fine("initiateConnection platform");
            }
            // If no PeerConnection exists, create one
            createPeerConnection(new InitialConnectionTask(this));
        } else if (connectionState == WebRtcConnectionState.DISCONNECTED
                || connectionState == WebRtcConnectionState.CONNECTING
                || connectionState == WebRtcConnectionState.CONNECTED) {
            String msg = "initiateConnection - but not need it!";
            APP_LOG.logDebug(null, msg);
            LOGGER.warning(msg);
        }
    }

    /**
     * Starts listening for incoming connection. Creates a PeerConnection if the current one failed or is closed.
     */
    public final void listenForConnection() {
        LOGGER.info("listenForConnection - start");
        APP_LOG.logError(null, "listenForConnection - start");
        // Unlike initiateConnection, this always switches to LISTENER and enables offer handling,
        // whatever the current role.
        role = Role.LISTENER;
        listening = true;

        if (connectionState == WebRtcConnectionState.FAILED || connectionState == WebRtcConnectionState.CLOSED) {

            // If we don't have any usable PeerConnection, create it now.
            createPeerConnection(null);

        } else {
            String msg = "listenForConnection - in wrong state " + connectionState.name() + ", cancel";
            APP_LOG.logDebug(getLogId(), msg);
            LOGGER.warning("Should not happen - listen for connection when not needed - in state " + connectionState);
        }
    }

    /**
     * Creates a PeerConnection used to establish P2P connection, unless one already exists.
     */
    public final void createPeerConnection(SimpleCallback onSuccess) {
        // Works only from CLOSED. It marks creation pending and clears dataChannelOpen before
        // queuing, so isReady stays false until the platform reports open channels. onSuccess may
        // be null, as listenForConnection passes.
        if (LOG_LEVEL.isEnabled()) {
            LOGGER.fine("createPeerConnection");
        }
        APP_LOG.logInfo(getLogId(), "createPeerConnection");
        if (connectionState != WebRtcConnectionState.CLOSED) {
            String logmsg = "Peer connection already initialized, not initializing again!";
            APP_LOG.logDebug(null, logmsg);
            LOGGER.warning(logmsg);
            CrashlyticsLogger.logException(new CrashlyticsException(logmsg, "createPeerConnectionAlreadyExists", null));
            return;
        }

        peerConnectionPending = true;
        dataChannelOpen = false;
        executor.submit(new WebRtcChannelTask(this, onSuccess, 2));
    }

    /**
     * Registers as a WEBRTC transport for remoteJid. Its inbound reports readiness from the
     * channel's state, stores the outbound used for received data, and sends envelopes as
     * serialized bytes on the requested channel.
     */
    public class WebRtcCommunicationPlugin extends CommunicationPlugin {
        public WebRtcCommunicationPlugin(@Nonnull Jid remoteJid) {
            super(TransportMethod.WEBRTC,
                    false,
                    remoteJid,
                    "webrtc",
                    new CommunicationPluginInbound() {

                        @Override
                        public boolean isReady() {
                            // Ready needs both conditions: for example, CONNECTED with the data
                            // channel still closed gives false, and CONNECTING with it open gives
                            // true.
                            return (connectionState == WebRtcConnectionState.CONNECTED
                                    || connectionState == WebRtcConnectionState.CONNECTING) && dataChannelOpen;
                        }

                        @Override
                        public void setOutbound(@Nonnull CommunicationPluginOutbound outbound) {
                            pluginOutbound = outbound;
                        }

                        @Override
                        public void sendEnvelope(
                                @Nonnull Jid destinationJid,
                                @Nonnull PbComm.Envelope envelope,
                                @Nonnull ChannelName channel) {

                            // This serializes envelopes the same way onDataReceived parses them:
                            // one Envelope per payload on the given channel.
                            platformInbound.sendData(envelope.toByteArray(), channel);
                        }
                    });
        }

        @Override
        public final boolean canHandle(@Nonnull Jid jidType) {
            return WebRtcDirectChannel.this.remoteJid.equals(jidType)
                    && communicationPlugin.inbound != null
                    && ((CommunicationPluginInbound) communicationPlugin.inbound).isReady();
        }
    }

    /**
     * The decimal hashCode, the same number used in the debug-state keys, so log lines and debug
     * maps can be matched.
     */
    public final String getLogId() {
        return hashCode() + "";
    }

    @Subscribe
    public void handleCandidate(CommonMessages.WebRTCCandidateMessage message) {
        if (LOG_LEVEL.isEnabled()) {
            LOGGER.fine("received Candidate message");
        }
        executor.submit(new WebRtcChannelTask(this, message, 0));
    }

    @Subscribe
    public void handleCreateAnswer(CommonMessages.WebRTCCreateAnswerMessage nativeMessage) {

        APP_LOG.logInfo(getLogId(), "handleCreateAnswer");
        if (LOG_LEVEL.isEnabled()) {
            LOGGER.fine("received createAnswer message");
        }
        handleSessionDescription(new WebRtcSessionDescription(WebRtcSessionDescription.SessionType.ANSWER, nativeMessage.getSdp()));
    }

    @Subscribe
    public void handleCreateOffer(CommonMessages.WebRTCCreateOfferMessage offer) {

        APP_LOG.logInfo(getLogId(), "handleCreateOffer");
        if (LOG_LEVEL.isEnabled()) {
            LOGGER.fine("received createOffer message");
        }
        // An incoming offer while listening allows negotiation
        if (listening) {
            negotiationAllowed = true;
        }

        handleSessionDescription(new WebRtcSessionDescription(WebRtcSessionDescription.SessionType.OFFER, offer.getSdp()));
    }

    /**
     * Descriptions are not applied directly; a SessionDescriptionTask on the executor keeps them
     * in order with the other platform work.
     */
    public final void handleSessionDescription(WebRtcSessionDescription sessionDescription) {

        String logMsg = "handleSessionDescription: " + sessionDescription.type;
        APP_LOG.logInfo(getLogId(), logMsg);
        if (LOG_LEVEL.isEnabled()) {
            LOGGER.fine(logMsg);
        }

        executor.submit(new SessionDescriptionTask(this, sessionDescription, 0));
    }

    /**
     * The answer flag is recorded before the platform call. A failure in setting the description
     * is reported to the error callback, which is bound to this description.
     */
    public final void applyRemoteDescription(WebRtcSessionDescription sessionDescription) {


        if (LOG_LEVEL.isEnabled()) {
            String logmsg = "handleSessionDescription normalBlock " + sessionDescription.type;
            LOGGER.fine(logmsg);
        }

        lastSessionWasAnswer = (sessionDescription.type == WebRtcSessionDescription.SessionType.ANSWER);
        WebRtcSessionErrorCallback errorCallback = new WebRtcSessionErrorCallback(this, sessionDescription, 1);
        platformInbound.setRemoteDescription(sessionDescription, errorCallback);
    }

    /**
     * Does nothing after release; the created answer is passed to a
     * WebRtcSessionDescriptionHandler bound to this channel.
     */
    public final void createAnswer() {
        if (released) {
            return;
        }
        WebRtcMediaConstraints constraints = new WebRtcMediaConstraints(null);
        platformInbound.createAnswer(constraints, new WebRtcSessionDescriptionHandler(this, 1));
    }

    @Override
    public final void release() {
        LOGGER.info("WebRtcDirectChannel release");
        released = true;

        initiateConnectionTimeoutTask.release();

        this.communicationProvider.get().getEventBus().unregister(this);

        if (videoBroadcasting) {
            stopVideoBroadcasting();
        }

        additionalFramesTimer.release();

        iceQueue.release();

        connectionStateListeners.release();
        synchronized (remoteVideoListeners) {
            remoteVideoListeners.release();
        }
        videoProcessor = null;
        communicationProvider = Optional.empty();

        if (connectionState != WebRtcConnectionState.CLOSED) {
            closeConnection();
        }

        executor.submit(new WebRtcLifecycleTask(this, 1));
    }

    /**
     * Set only while a restart waits for CLOSED; restartWebRtcIfPossible clears it.
     */
    public boolean restartRequested = false;

    /**
     * Does not rebuild the connection itself; it tells the state listeners through
     * onRestartRequested and clears the pending flag.
     */
    private void restartWebRtcIfPossible() {
        connectionStateListeners.notifyListeners(WebRtcConnectionStateListener::onRestartRequested);
        restartRequested = false;
    }

}
