// Stand-in for WebRTC's DataChannel (the library's native engine loads on no JVM): a negotiated channel opens when
// its peer connection connects; what is sent on it arrives on the connected peer's channel with the same id (in this
// process or another one, see PeerConnection).
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {

    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final PeerConnection connection;
    private final String label;
    private final int id;
    private volatile State state = State.CONNECTING;
    private Observer observer;

    DataChannel(PeerConnection connection, String label, Init init) {
        this.connection = connection;
        this.label = label;
        this.id = init.id;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public String label() {
        return label;
    }

    public int id() {
        return id;
    }

    public State state() {
        return state;
    }

    public long bufferedAmount() {
        return 0;
    }

    /** False while the channel is not open. */
    public boolean send(Buffer buffer) {
        if (state != State.OPEN) {
            return false;
        }
        ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
        copy.put(buffer.data.duplicate());
        copy.flip();
        return connection.deliver(id, new Buffer(copy, buffer.binary));
    }

    void receive(Buffer buffer) {
        Observer current = observer;
        if (current != null) {
            current.onMessage(buffer);
        }
    }

    void setState(State newState) {
        if (state != newState) {
            state = newState;
            Observer current = observer;
            if (current != null) {
                current.onStateChange();
            }
        }
    }

    public void close() {
        setState(State.CLOSED);
    }

    public void dispose() {
        close();
        observer = null;
    }
}
