/*
 * Receives a recorder's errors, recording-file bytes through onData, and the finished asset. Each
 * call passes the recorder.
 */
package com.eldalix.ttm.backend.common.video;

import javax.annotation.Nonnull;

public interface VideoRecorderListener {
    void onError(@Nonnull VideoRecorder videoRecorder, @Nonnull Exception e);
    void onData(@Nonnull VideoRecorder videoRecorder, byte[] data);
    void onAssetReady(@Nonnull VideoRecorder videoRecorder, @Nonnull VideoRecorderAsset viceRecorderAsset);
}
