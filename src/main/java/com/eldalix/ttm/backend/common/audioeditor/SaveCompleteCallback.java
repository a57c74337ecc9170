/*
 * Error callback that reacts only to success, by scheduling the editor's onAudioFileReady on the
 * main thread.
 */
package com.eldalix.ttm.backend.common.audioeditor;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

public final class SaveCompleteCallback implements ErrorCallback {
    public final AudioEditor editor;

    public SaveCompleteCallback(AudioEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onError(Exception error) {
        // A null error means the save succeeded; a non-null error is dropped without notice.
        if (error == null) {
            PlatformThreading.runOnMainThread(new PlayerNotifyTask(1, this.editor));
        }
    }
}
