/*
 * Listener callback sent through the player's listener collection on each download progress
 * update; dispatching it calls onDownloadProgress, which takes no arguments, on one listener.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies.player;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class DownloadProgressCallback implements SafeListener.SafeListenerCallback<LullabyPlayerListener> {
    public DownloadProgressCallback(long downloaded, long total) {}

    @Override
    public void call(LullabyPlayerListener listener) {
        listener.onDownloadProgress();
    }
}
