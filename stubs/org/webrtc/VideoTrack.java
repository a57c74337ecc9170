// Stand-in for WebRTC's VideoTrack (the library's native engine loads on no JVM): its sinks get the frames of its
// source, on this side and, when the track is sent, on the connected peer's side.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack {
    private final String id;
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    VideoTrack(String id, VideoSource source) {
        this.id = id;
        if (source != null) {
            source.tracks.add(this);
        }
    }

    public String id() {
        return id;
    }

    public void addSink(VideoSink sink) {
        sinks.add(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void deliver(VideoFrame frame) {
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }

    public void dispose() {
        sinks.clear();
    }
}
