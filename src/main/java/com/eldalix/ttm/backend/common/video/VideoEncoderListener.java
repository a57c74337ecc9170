package com.eldalix.ttm.backend.common.video;

/**
 * Told when the encoder starts over, so that frames encoded before can no longer be used.
 */
public interface VideoEncoderListener {

    void onEncoderReset();
}
