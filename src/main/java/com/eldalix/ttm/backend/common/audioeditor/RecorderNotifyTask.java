/*
 * Main-thread task that ends a recording for an AudioEditor: kind 0 reports an abort and any other
 * kind reports a finish, and either way the recorder listener is cleared afterwards.
 */
package com.eldalix.ttm.backend.common.audioeditor;

import com.eldalix.ttm.backend.common.audio.editor.AudioEditorRecorderListener;

public final class RecorderNotifyTask implements Runnable {
    public final int kind;
    public final AudioEditor editor;

    /**
     * The editor comes first and the kind second here, the reverse of the other notify tasks.
     */
    public RecorderNotifyTask(AudioEditor editor, int kind) {
        this.kind = kind;
        this.editor = editor;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AudioEditorRecorderListener audioEditorRecorderListener = this.editor.recorderListener;
                if (audioEditorRecorderListener != null) {
                    audioEditorRecorderListener.onRecordingAborted();
                }
                // Clearing it means a later end event for the same recording reaches nobody.
                this.editor.recorderListener = null;
                break;
            // AudioEditor posts kind 1 for this branch once the audio file has been built.
            default:
                AudioEditorRecorderListener audioEditorRecorderListener2 = this.editor.recorderListener;
                if (audioEditorRecorderListener2 != null) {
                    audioEditorRecorderListener2.onRecordingFinished();
                }
                this.editor.recorderListener = null;
                break;
        }
    }
}
