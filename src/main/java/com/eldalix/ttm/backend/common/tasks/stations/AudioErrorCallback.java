/*
 * Reacts to an audio manager error by pausing the parent monitor's audio source and then passing
 * the error on to the stored error callback.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

import com.eldalix.ttm.backend.common.audio.SimpleAudioManagerCallback;
import com.eldalix.ttm.backend.common.core.callbacks.Callbacks;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;

public final class AudioErrorCallback implements SimpleAudioManagerCallback {
    public final int kind;
    public final AudioMonitor parent;
    public final ErrorCallback cb;
    public AudioErrorCallback(final AudioMonitor parent, final ErrorCallback cb, int kind) {
        this.kind = kind; this.parent = parent; this.cb = cb;
    }

    @Override
    public void onError(final Exception error) {
        //@formatter:off
        switch(kind) {
            // Kind 0 also drops the monitor to ONLY_CHECK_AUDIO before pausing; every other kind
            // only pauses, so the monitor state is left as it was.
            case 0: { parent.monitorState = AudioMonitor.MonitorState.ONLY_CHECK_AUDIO; parent.audioSource.paused = true; Callbacks.call(cb, error); } break;
            default: { parent.audioSource.paused = true; Callbacks.call(cb, error); } break;
        }
        //@formatter:on
    }
}
