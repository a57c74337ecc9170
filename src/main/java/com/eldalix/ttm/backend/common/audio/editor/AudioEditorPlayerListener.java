/*
 * Callbacks from audio playback: when it has finished, and its progress in milliseconds.
 */
package com.eldalix.ttm.backend.common.audio.editor;

import com.google.j2objc.annotations.ObjectiveCName;

public interface AudioEditorPlayerListener {
    void onPlaybackFinished();
    @ObjectiveCName("onPlaybackProgress:")
    void onPlaybackProgress(long milliseconds);
}
