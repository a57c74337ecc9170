/*
 * Main-thread task that acts on an AudioEditor: kind 0 tells its player listener that playback
 * finished, and any other kind calls onAudioFileReady.
 */
package com.eldalix.ttm.backend.common.audioeditor;

import com.eldalix.ttm.backend.common.audio.editor.AudioEditorPlayerListener;

public final class PlayerNotifyTask implements Runnable {
    public final int kind;
    public final Object target;

    public PlayerNotifyTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // target must be an AudioEditor, or the cast throws ClassCastException.
                AudioEditor audioEditor = (AudioEditor) this.target;
                AudioEditorPlayerListener audioEditorPlayerListener = audioEditor.playerListener;
                if (audioEditorPlayerListener != null) {
                    audioEditorPlayerListener.onPlaybackFinished();
                }
                audioEditor.playerListener = null;
                break;
            default:
                ((AudioEditor) this.target).onAudioFileReady();
                break;
        }
    }
}
