/*
 * Methods receiving LullabyPlayer events, each reached through one of the callback classes in this
 * package.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies.player;

import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskException;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.Lullaby;

/** Слушатель событий LullabyPlayer */
public interface LullabyPlayerListener {
    void onDownloadStarted();
    void onDownloadProgress();
    void onDownloadError(DownloadTaskException exception);
    /**
     * Receives elapsed milliseconds under a time limit, or the player's reported position
     * otherwise.
     */
    void onPlaybackProgress(long length);
    void onLullabyStarted(Lullaby lullaby);
    void onLullabyCompleted(Lullaby lullaby);
}
