/*
 * Main-thread task that forwards one progress value to an AudioEditor's listener; kind 0 goes to
 * the recorder side and any other kind goes to the player side.
 */
package com.eldalix.ttm.backend.common.audioeditor;

import com.eldalix.ttm.backend.common.audio.editor.AudioEditorPlayerListener;
import com.eldalix.ttm.backend.common.audio.editor.AudioEditorRecorderListener;

public final class ProgressNotifyTask implements Runnable {
    public final int kind;
    public final Object target;
    public final long progress;

    /**
     * The parameter order (kind, progress, target) differs from the other notify tasks, so check
     * it when constructing one.
     */
    public ProgressNotifyTask(int kind, long progress, Object target) {
        this.kind = kind;
        this.target = target;
        this.progress = progress;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Unlike the finish and abort tasks, this leaves the listener in place so that later
            // progress events still reach it.
            case 0:
                AudioEditorRecorderListener audioEditorRecorderListener = ((AudioEditor) this.target).recorderListener;
                if (audioEditorRecorderListener != null) {
                    audioEditorRecorderListener.onRecordingProgress(this.progress);
                    break;
                }
                break;
            // AudioEditor posts kind 1 here from its playback-progress callback.
            default:
                AudioEditorPlayerListener audioEditorPlayerListener = ((AudioEditor) this.target).playerListener;
                if (audioEditorPlayerListener != null) {
                    audioEditorPlayerListener.onPlaybackProgress(this.progress);
                    break;
                }
                break;
        }
    }
}
