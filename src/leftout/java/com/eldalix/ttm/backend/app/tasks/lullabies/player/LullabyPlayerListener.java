/*
 * Callbacks for a lullaby player's observers: errors, volume, progress in milliseconds, and a
 * lullaby's start, finish and stop.
 */
package com.eldalix.ttm.backend.app.tasks.lullabies.player;

import com.eldalix.ttm.backend.app.tasks.lullabies.Lullaby;

public interface LullabyPlayerListener {
    void onError(Exception exception);

    void onVolumeChanged(float volume);

    void onProgress(long millis);

    void onLullabyStarted(Lullaby lullaby);

    void onLullabyFinished(Lullaby lullaby);

    void onStopped();
}
