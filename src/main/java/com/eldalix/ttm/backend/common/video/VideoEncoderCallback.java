package com.eldalix.ttm.backend.common.video;

import javax.annotation.Nonnull;

/**
 * Receives one frame once the platform has encoded it.
 */
public interface VideoEncoderCallback {

    void onEncoded(@Nonnull Object encodedFrame);
}
