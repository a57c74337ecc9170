// Stand-in for WebRTC's RtpTransceiver (the library's native engine loads on no JVM): a track and the direction it
// goes in; a track that is sent reaches the connected peer.
package org.webrtc;

import java.util.Collections;
import java.util.List;

public class RtpTransceiver {

    public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE, STOPPED }

    public static final class RtpTransceiverInit {
        final RtpTransceiverDirection direction;
        final List<String> streamIds;

        public RtpTransceiverInit() {
            this(RtpTransceiverDirection.SEND_RECV);
        }

        public RtpTransceiverInit(RtpTransceiverDirection direction) {
            this(direction, Collections.emptyList());
        }

        public RtpTransceiverInit(RtpTransceiverDirection direction, List<String> streamIds) {
            this.direction = direction;
            this.streamIds = streamIds;
        }
    }

    private final PeerConnection connection;
    final VideoTrack track;
    final String streamId;
    private RtpTransceiverDirection direction;

    RtpTransceiver(PeerConnection connection, VideoTrack track, RtpTransceiverInit init) {
        this.connection = connection;
        this.track = track;
        this.direction = init.direction;
        this.streamId = init.streamIds.isEmpty() ? "stream" : init.streamIds.get(0);
    }

    public RtpTransceiverDirection getDirection() {
        return direction;
    }

    public boolean setDirection(RtpTransceiverDirection direction) {
        this.direction = direction;
        connection.onTransceiverChanged(this);
        return true;
    }

    boolean isSending() {
        return direction == RtpTransceiverDirection.SEND_ONLY || direction == RtpTransceiverDirection.SEND_RECV;
    }
}
