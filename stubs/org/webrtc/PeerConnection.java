// Stand-in for WebRTC's PeerConnection: the library (io.getstream:stream-webrtc-android) is served, but its native
// engine loads on no JVM. A plain connection with the steps the app runs: offers and answers as SDP text (an
// application and a video section, the ICE user fragment naming the connection), the signaling states, one host
// candidate gathered per local description, negotiated data channels and a video transceiver. Two connections
// whose descriptions and candidates have been exchanged connect: their channels open, messages cross, and a sent
// video track reaches the other side as a stream. In one process they are joined directly; a peer in another process
// is reached over TCP on the loopback address: the candidate names a port this connection listens on, the answering
// side connects to it and says hello with both user fragments, and data channel messages and video frames (I420
// planes, no codec) cross as frames. No ICE checks, no DTLS, no SCTP.
package org.webrtc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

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
    /** Work that comes after dispose (a peer's or the link's late news) is dropped, as a disposed native connection drops it. */
    private final ExecutorService signalingThread = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
            r -> new Thread(r, "stand-in signaling"), new ThreadPoolExecutor.DiscardPolicy());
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
    /** Where a peer in another process connects to (listening from the first local description on). */
    private ServerSocket listener;
    /** The link to a peer in another process: accepted or connected, and once connected. */
    private Socket pendingLink;
    private String pendingLinkUfrag;
    private volatile Socket link;
    private volatile DataOutputStream linkOut;
    private boolean dialing;
    /** The peer's sent tracks by their id (a peer in another process). */
    private final Map<String, VideoTrack> remoteTracks = new ConcurrentHashMap<>();

    private static final int DATA = 0;
    private static final int STREAM = 1;
    private static final int FRAME = 2;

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
                int port = 9;
                try {
                    listener = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
                    port = listener.getLocalPort();
                    startThread("stand-in accept", this::accept);
                } catch (IOException e) {
                    listener = null;
                }
                observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 tcp 2122260223 "
                        + InetAddress.getLoopbackAddress().getHostAddress() + " " + port + " typ host tcptype passive ufrag " + ufrag));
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

    /**
     * Both sides know each other's description and a candidate (a peer in another process: the answering side the
     * offering side's candidate, the offering side the answering side's hello): they connect.
     */
    private void tryConnect() {
        if (peer != null || link != null || localDescription == null || remoteDescription == null
                || signalingState != SignalingState.STABLE) {
            return;
        }
        PeerConnection other = connections.get(ufragOf(remoteDescription));
        if (other == null) {
            tryLink();
            return;
        }
        if (remoteCandidates.isEmpty() || other.remoteDescription == null || !ufrag.equals(ufragOf(other.remoteDescription))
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

    private static void startThread(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** A peer in another process: the answering side dials the remote candidate, the offering side waits for its hello. */
    private void tryLink() {
        String remoteUfrag = ufragOf(remoteDescription);
        if (localDescription.type == SessionDescription.Type.ANSWER) {
            InetSocketAddress address = null;
            for (IceCandidate candidate : remoteCandidates) {
                String[] parts = candidate.sdp.split(" ");
                if (parts.length > 5 && parts[2].equalsIgnoreCase("tcp")) {
                    address = new InetSocketAddress(parts[4], Integer.parseInt(parts[5]));
                }
            }
            if (address == null || dialing) {
                return;
            }
            dialing = true;
            InetSocketAddress remote = address;
            startThread("stand-in dial", () -> {
                try {
                    Socket socket = new Socket();
                    socket.connect(remote, 5000);
                    socket.setTcpNoDelay(true);
                    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                    out.writeUTF(ufrag);
                    out.writeUTF(remoteUfrag);
                    out.flush();
                    DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    if (!remoteUfrag.equals(in.readUTF())) {
                        socket.close();
                        return;
                    }
                    signalingThread.execute(() -> onLinked(socket, out));
                    read(socket, in);
                } catch (IOException e) {
                    // the peer is not there (or went away): this side stays connecting
                }
            });
        } else if (pendingLink != null && remoteUfrag.equals(pendingLinkUfrag)) {
            Socket socket = pendingLink;
            pendingLink = null;
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                out.writeUTF(ufrag);
                out.flush();
                onLinked(socket, out);
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                startThread("stand-in link", () -> read(socket, in));
            } catch (IOException e) {
                closeQuietly(socket);
            }
        }
    }

    /** The offering side: the answering peer's hello names both user fragments. */
    private void accept() {
        ServerSocket server = listener;
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                socket.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                String from = in.readUTF();
                if (!ufrag.equals(in.readUTF())) {
                    socket.close();
                    continue;
                }
                socket.setSoTimeout(0);
                signalingThread.execute(() -> {
                    if (link != null || signalingState == SignalingState.CLOSED) {
                        closeQuietly(socket);
                        return;
                    }
                    closeQuietly(pendingLink);
                    pendingLink = socket;
                    pendingLinkUfrag = from;
                    tryConnect();
                });
            } catch (IOException e) {
                // closed, or a caller that said no hello
            }
        }
    }

    private void onLinked(Socket socket, DataOutputStream out) {
        if (signalingState == SignalingState.CLOSED) {
            closeQuietly(socket);
            return;
        }
        link = socket;
        linkOut = out;
        closeQuietly(listener);
        onConnected();
    }

    /** The frames of the peer in another process, until the link closes. */
    private void read(Socket socket, DataInputStream in) {
        try {
            while (true) {
                int kind = in.readByte();
                if (kind == DATA) {
                    int id = in.readInt();
                    boolean binary = in.readBoolean();
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    DataChannel channel;
                    synchronized (this) {
                        channel = channels.get(id);
                    }
                    if (channel != null) {
                        channel.receive(new DataChannel.Buffer(ByteBuffer.wrap(bytes), binary));
                    }
                } else if (kind == STREAM) {
                    String streamId = in.readUTF();
                    String trackId = in.readUTF();
                    VideoTrack track = new VideoTrack(trackId, null);
                    remoteTracks.put(trackId, track);
                    MediaStream stream = new MediaStream(streamId);
                    stream.videoTracks.add(track);
                    signalingThread.execute(() -> observer.onAddStream(stream));
                } else {
                    VideoTrack track = remoteTracks.get(in.readUTF());
                    int width = in.readInt();
                    int height = in.readInt();
                    int rotation = in.readInt();
                    long timestampNs = in.readLong();
                    JavaI420Buffer buffer = JavaI420Buffer.allocate(width, height);
                    readPlane(in, buffer.getDataY(), width * height);
                    readPlane(in, buffer.getDataU(), ((width + 1) / 2) * ((height + 1) / 2));
                    readPlane(in, buffer.getDataV(), ((width + 1) / 2) * ((height + 1) / 2));
                    VideoFrame frame = new VideoFrame(buffer, rotation, timestampNs);
                    if (track != null) {
                        track.deliver(frame);
                    }
                    frame.release();
                }
            }
        } catch (IOException e) {
            closeQuietly(socket);
            signalingThread.execute(() -> {
                if (link == socket) {
                    onPeerGone();
                }
            });
        }
    }

    private static void readPlane(DataInputStream in, ByteBuffer plane, int size) throws IOException {
        byte[] bytes = new byte[size];
        in.readFully(bytes);
        plane.duplicate().put(bytes);
    }

    private static int copyPlane(byte[] to, int at, ByteBuffer plane, int stride, int width, int height) {
        for (int y = 0; y < height; y++) {
            plane.get(y * stride, to, at + y * width, width);
        }
        return at + width * height;
    }

    /** A frame of a sent track, to the peer in another process. */
    private void sendFrame(String trackId, VideoFrame frame) {
        DataOutputStream out = linkOut;
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        try {
            int width = i420.getWidth();
            int height = i420.getHeight();
            int chromaWidth = (width + 1) / 2;
            int chromaHeight = (height + 1) / 2;
            byte[] planes = new byte[width * height + 2 * chromaWidth * chromaHeight];
            int at = copyPlane(planes, 0, i420.getDataY(), i420.getStrideY(), width, height);
            at = copyPlane(planes, at, i420.getDataU(), i420.getStrideU(), chromaWidth, chromaHeight);
            copyPlane(planes, at, i420.getDataV(), i420.getStrideV(), chromaWidth, chromaHeight);
            synchronized (out) {
                out.writeByte(FRAME);
                out.writeUTF(trackId);
                out.writeInt(width);
                out.writeInt(height);
                out.writeInt(frame.getRotation());
                out.writeLong(frame.getTimestampNs());
                out.write(planes);
                out.flush();
            }
        } catch (IOException e) {
            // the link closed: its reader reports the peer gone
        } finally {
            i420.release();
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void onConnected() {
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        changeConnection(PeerConnectionState.CONNECTED);
        setChannelStates(DataChannel.State.OPEN);
        List<RtpTransceiver> sending;
        synchronized (this) {
            sending = new ArrayList<>(transceivers);
        }
        for (RtpTransceiver transceiver : sending) {
            onTransceiverChanged(transceiver);
        }
    }

    private void setChannelStates(DataChannel.State state) {
        List<DataChannel> all;
        synchronized (this) {
            all = new ArrayList<>(channels.values());
        }
        for (DataChannel channel : all) {
            channel.setState(state);
        }
    }

    /** A message on the channel with this id reaches the peer's channel with the same id. */
    boolean deliver(int id, DataChannel.Buffer buffer) {
        PeerConnection other;
        synchronized (this) {
            other = peer;
        }
        DataOutputStream out = linkOut;
        if (other != null) {
            DataChannel remote;
            synchronized (other) {
                remote = other.channels.get(id);
            }
            if (remote == null) {
                return false;
            }
            remote.receive(buffer);
            return true;
        }
        if (out == null) {
            return false;
        }
        try {
            synchronized (out) {
                out.writeByte(DATA);
                out.writeInt(id);
                out.writeBoolean(buffer.binary);
                out.writeInt(buffer.data.remaining());
                out.write(buffer.data.array(), buffer.data.arrayOffset() + buffer.data.position(), buffer.data.remaining());
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A sent track's frames reach the peer as a stream of its own; a track no longer sent stops. */
    void onTransceiverChanged(RtpTransceiver transceiver) {
        signalingThread.execute(() -> {
            PeerConnection other = peer;
            if (other == null && link == null || connectionState != PeerConnectionState.CONNECTED) {
                return;
            }
            VideoSink sink = forwarding.get(transceiver);
            if (transceiver.isSending() && sink == null && other == null) {
                String trackId = transceiver.track.id();
                try {
                    synchronized (linkOut) {
                        linkOut.writeByte(STREAM);
                        linkOut.writeUTF(transceiver.streamId);
                        linkOut.writeUTF(trackId);
                        linkOut.flush();
                    }
                } catch (IOException e) {
                    return;
                }
                VideoSink forward = frame -> sendFrame(trackId, frame);
                forwarding.put(transceiver, forward);
                transceiver.track.addSink(forward);
            } else if (transceiver.isSending() && sink == null) {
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

    /**
     * Answered after the work queued before the call (a description being set), as the native connection answers
     * through its signaling thread.
     */
    public SessionDescription getRemoteDescription() {
        if (!Thread.currentThread().getName().equals("stand-in signaling") && !signalingThread.isShutdown()) {
            try {
                return signalingThread.submit(() -> remoteDescription).get(5, TimeUnit.SECONDS);
            } catch (Exception disposed) {
                // disposed meanwhile: the description as it stands
            }
        }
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
        closeQuietly(listener);
        closeQuietly(pendingLink);
        closeQuietly(link);
        setChannelStates(DataChannel.State.CLOSED);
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
            closeQuietly(link);
            setChannelStates(DataChannel.State.CLOSED);
            observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
            changeConnection(PeerConnectionState.DISCONNECTED);
        }
    }

    public void dispose() {
        close();
        signalingThread.shutdown();
    }
}
