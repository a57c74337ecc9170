package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

/**
 * A frame as the fps timer tick (WebRtcDispatchConsumer type 0) takes it: a frame is sent again
 * between 250 and 1000 ms after its time.
 */
public class GenericFrameData {
    /** Wall-clock time of the frame, in milliseconds. */
    public long timeMillis;
}
