/*
 * A Runnable that calls processPlayback on its OggPlayer, so that step runs on whatever thread or
 * executor receives it.
 */
package com.eldalix.ttm.backend.common.audio;

public final class OggPlayerRunnable
implements Runnable {
    public final OggPlayer player;

    public OggPlayerRunnable(OggPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.processPlayback();
    }
}
