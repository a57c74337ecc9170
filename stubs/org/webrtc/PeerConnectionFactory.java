// Stand-in for WebRTC's PeerConnectionFactory: the library (io.getstream:stream-webrtc-android) is served, but its
// native engine loads on no JVM. The members the app calls; the factory makes stand-in peer connections, video
// sources and tracks (see PeerConnection).
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {

    private static volatile InitializationOptions initialized;

    public static class InitializationOptions {
        final Context context;
        final String fieldTrials;

        private InitializationOptions(Context context, String fieldTrials) {
            this.context = context;
            this.fieldTrials = fieldTrials;
        }

        public static Builder builder(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;
            private String fieldTrials = "";

            Builder(Context context) {
                this.context = context;
            }

            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public Builder setFieldTrials(String fieldTrials) {
                this.fieldTrials = fieldTrials;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(context, fieldTrials);
            }
        }
    }

    public static class Options {
    }

    public static class Builder {
        Builder() {
        }

        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (initialized == null) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            return new PeerConnectionFactory();
        }
    }

    public static void initialize(InitializationOptions options) {
        initialized = options;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        return new PeerConnection(configuration, observer);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public void dispose() {
    }
}
