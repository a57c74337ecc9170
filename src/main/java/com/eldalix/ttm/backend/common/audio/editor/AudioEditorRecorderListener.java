/*
 * Callbacks through a recording's life: started, aborted or finished, plus its progress in
 * milliseconds.
 */
package com.eldalix.ttm.backend.common.audio.editor;

import com.google.j2objc.annotations.ObjectiveCName;

public interface AudioEditorRecorderListener {
    void onRecordingStarted();
    void onRecordingAborted();
    void onRecordingFinished();
    @ObjectiveCName("onRecordingProgress:")
    void onRecordingProgress(long milliseconds);
}
