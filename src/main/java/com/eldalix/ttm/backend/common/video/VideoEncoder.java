package com.eldalix.ttm.backend.common.video;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;

import javax.annotation.Nonnull;

/**
 * Encodes the sender's camera frames for recordings, through the platform's frame encoder.
 */
public class VideoEncoder {

    /**
     * The platform side: encodes frames and reports when it had to start over.
     */
    public interface FrameEncoder {

        void encode(@Nonnull Object frame, @Nonnull VideoEncoderCallback callback);

        void setResetListener(@Nonnull Runnable onReset);
    }

    public final MainThreadListener<VideoEncoderListener> listeners = new MainThreadListener<>();

    public FrameEncoder frameEncoder;

    /**
     * Creates the platform encoder; its resets reach {@link #listeners}.
     */
    public final void initialize() {
        try {
            frameEncoder = CommonPlatformClasses.getInstance().videoEncoderClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        frameEncoder.setResetListener(() -> listeners.notifyListeners(VideoEncoderListener::onEncoderReset));
    }
}
