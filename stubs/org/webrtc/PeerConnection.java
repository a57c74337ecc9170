// Stand-in for WebRTC's PeerConnection: the library (io.getstream:stream-webrtc-android) is served, but its native
// engine loads on no JVM. A plain connection with the steps the app runs: offers and answers as SDP text (an
// application and a video section, the ICE user fragment naming the connection), the signaling states, one host
// candidate gathered per local description, negotiated data channels and a video transceiver. Two connections of
// the same process whose descriptions and candidates have been exchanged connect: their channels open, messages
// cross, and a sent video track reaches the other side as a stream. A peer in another process is never reached
// (the connection stays connecting); no media goes over the network.
package org.webrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            List<String> urls = new ArrayList<>();
            urls.add(url);
            return new Builder(urls);
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public boolean enableCpuOveruseDetection = true;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    /** The connections of this process by the ICE user fragment of their descriptions. */
    private static final Map<String, PeerConnection> connections = new ConcurrentHashMap<>();

    private final Observer observer;
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "stand-in signaling"));
    private final String ufrag = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    private final Map<Integer, DataChannel> channels = new HashMap<>();
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;
    private boolean gathered = false;
    private PeerConnection peer;
    /** The streams this side shows of the peer's sent tracks, by the sending transceiver. */
    private final Map<RtpTransceiver, VideoSink> forwarding = new HashMap<>();

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.observer = observer;
        connections.put(ufrag, this);
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(this, label, init);
        synchronized (this) {
            channels.put(init.id, channel);
        }
        return channel;
    }

    public RtpTransceiver addTransceiver(VideoTrack track, RtpTransceiver.RtpTransceiverInit init) {
        RtpTransceiver transceiver = new RtpTransceiver(this, track, init);
        synchronized (this) {
            transceivers.add(transceiver);
        }
        return transceiver;
    }

    private String describe(SessionDescription.Type type) {
        String direction = "inactive";
        synchronized (this) {
            for (RtpTransceiver transceiver : transceivers) {
                if (transceiver.isSending()) {
                    direction = "sendonly";
                }
            }
        }
        return "v=0\r\no=- " + Math.abs(ufrag.hashCode()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "a=group:BUNDLE 0 1\r\na=ice-ufrag:" + ufrag + "\r\na=ice-pwd:" + ufrag + ufrag + "\r\n"
                + "a=setup:" + (type == SessionDescription.Type.OFFER ? "actpass" : "active") + "\r\n"
                + "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=sctp-port:5000\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:1\r\na=rtpmap:96 VP8/90000\r\na=" + direction + "\r\n";
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                describe(SessionDescription.Type.OFFER))));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called without a remote offer (" + signalingState + ")");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe(SessionDescription.Type.ANSWER)));
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        signalingThread.execute(() -> {
            SignalingState next = nextState(description.type, true);
            if (next == null) {
                sdpObserver.onSetFailure("Called in wrong state: " + signalingState);
                return;
            }
            localDescription = description;
            changeSignaling(next);
            sdpObserver.onSetSuccess();
            if (!gathered) {
                gathered = true;
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                observer.onIceCandidate(new IceCandidate("0", 0,
                        "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host ufrag " + ufrag));
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
            if (connectionState == PeerConnectionState.NEW) {
                changeConnection(PeerConnectionState.CONNECTING);
            }
            tryConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        signalingThread.execute(() -> {
            SignalingState next = nextState(description.type, false);
            if (next == null || !description.description.contains("a=ice-ufrag:")) {
                sdpObserver.onSetFailure(next == null ? "Called in wrong state: " + signalingState : "No ICE user fragment");
                return;
            }
            remoteDescription = description;
            changeSignaling(next);
            sdpObserver.onSetSuccess();
            tryConnect();
        });
    }

    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        switch (type) {
            case OFFER:
                return signalingState == SignalingState.STABLE || signalingState == (local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER)
                        ? (local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER) : null;
            case ANSWER:
            case PRANSWER:
                return signalingState == (local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER) ? SignalingState.STABLE : null;
            default:
                return SignalingState.STABLE;
        }
    }

    /** A candidate is taken once a remote description is set. */
    public boolean addIceCandidate(IceCandidate candidate) {
        signalingThread.execute(() -> {
            remoteCandidates.add(candidate);
            tryConnect();
        });
        return true;
    }

    private static String ufragOf(SessionDescription description) {
        for (String line : description.description.split("\r?\n")) {
            if (line.startsWith("a=ice-ufrag:")) {
                return line.substring("a=ice-ufrag:".length()).trim();
            }
        }
        return null;
    }

    /** Both sides know each other's description and a candidate: they connect. */
    private void tryConnect() {
        if (peer != null || localDescription == null || remoteDescription == null || remoteCandidates.isEmpty()
                || signalingState != SignalingState.STABLE) {
            return;
        }
        PeerConnection other = connections.get(ufragOf(remoteDescription));
        if (other == null || other.remoteDescription == null || !ufrag.equals(ufragOf(other.remoteDescription))
                || other.remoteCandidates.isEmpty() || other.signalingState != SignalingState.STABLE) {
            return;
        }
        peer = other;
        other.signalingThread.execute(() -> {
            other.peer = this;
            other.onConnected();
        });
        onConnected();
    }

    private void onConnected() {
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        changeConnection(PeerConnectionState.CONNECTED);
        List<DataChannel> open;
        List<RtpTransceiver> sending;
        synchronized (this) {
            open = new ArrayList<>(channels.values());
            sending = new ArrayList<>(transceivers);
        }
        for (DataChannel channel : open) {
            channel.setState(DataChannel.State.OPEN);
        }
        for (RtpTransceiver transceiver : sending) {
            onTransceiverChanged(transceiver);
        }
    }

    synchronized DataChannel remoteChannel(int id) {
        PeerConnection other = peer;
        if (other == null) {
            return null;
        }
        synchronized (other) {
            return other.channels.get(id);
        }
    }

    /** A sent track's frames reach the peer as a stream of its own; a track no longer sent stops. */
    void onTransceiverChanged(RtpTransceiver transceiver) {
        signalingThread.execute(() -> {
            PeerConnection other = peer;
            if (other == null || connectionState != PeerConnectionState.CONNECTED) {
                return;
            }
            VideoSink sink = forwarding.get(transceiver);
            if (transceiver.isSending() && sink == null) {
                VideoTrack remoteTrack = new VideoTrack(transceiver.track.id(), null);
                MediaStream stream = new MediaStream(transceiver.streamId);
                stream.videoTracks.add(remoteTrack);
                VideoSink forward = remoteTrack::deliver;
                forwarding.put(transceiver, forward);
                transceiver.track.addSink(forward);
                other.signalingThread.execute(() -> other.observer.onAddStream(stream));
            } else if (!transceiver.isSending() && sink != null) {
                forwarding.remove(transceiver);
                transceiver.track.removeSink(sink);
            }
        });
    }

    private void changeSignaling(SignalingState next) {
        if (signalingState != next) {
            signalingState = next;
            observer.onSignalingChange(next);
        }
    }

    private void changeConnection(PeerConnectionState next) {
        if (connectionState != next) {
            connectionState = next;
            observer.onConnectionChange(next);
        }
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public PeerConnectionState connectionState() {
        return connectionState;
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        signalingThread.execute(() -> callback.onStatsDelivered(new RTCStatsReport(System.nanoTime() / 1000, new HashMap<>())));
    }

    public void close() {
        signalingThread.execute(this::closeOnSignalingThread);
    }

    private void closeOnSignalingThread() {
        if (signalingState == SignalingState.CLOSED) {
            return;
        }
        connections.remove(ufrag);
        List<DataChannel> open;
        synchronized (this) {
            open = new ArrayList<>(channels.values());
        }
        for (DataChannel channel : open) {
            channel.setState(DataChannel.State.CLOSED);
        }
        for (Map.Entry<RtpTransceiver, VideoSink> entry : forwarding.entrySet()) {
            entry.getKey().track.removeSink(entry.getValue());
        }
        forwarding.clear();
        changeSignaling(SignalingState.CLOSED);
        changeConnection(PeerConnectionState.CLOSED);
        PeerConnection other = peer;
        peer = null;
        if (other != null) {
            other.signalingThread.execute(other::onPeerGone);
        }
    }

    private void onPeerGone() {
        if (connectionState == PeerConnectionState.CONNECTED) {
            peer = null;
            List<DataChannel> open;
            synchronized (this) {
                open = new ArrayList<>(channels.values());
            }
            for (DataChannel channel : open) {
                channel.setState(DataChannel.State.CLOSED);
            }
            observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
            changeConnection(PeerConnectionState.DISCONNECTED);
        }
    }

    public void dispose() {
        close();
        signalingThread.shutdown();
    }
}
