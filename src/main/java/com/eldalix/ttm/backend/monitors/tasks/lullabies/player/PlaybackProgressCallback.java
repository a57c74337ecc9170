/*
 * Carries one progress value tagged TIME, meaning elapsed wall-clock milliseconds under a time
 * limit, or POSITION, meaning the player's own position, and passes it to onPlaybackProgress.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies.player;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class PlaybackProgressCallback implements SafeListener.SafeListenerCallback<LullabyPlayerListener> {
    static final class Type {
        static final int TIME = 0;
        static final int POSITION = 1;
    }

    private final int kind;
    private final long position;

    public PlaybackProgressCallback(long value, int kind) {
        this.kind = kind;
        this.position = value;
    }

    @Override
    public void call(LullabyPlayerListener listener) {
        // Both branches make the same call, so the kind does not reach the listener.
        switch(kind) {
            case Type.TIME:
                listener.onPlaybackProgress(position);
                break;

            default:
                listener.onPlaybackProgress(position);
                break;
        }
    }
}
