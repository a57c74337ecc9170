/*
 * Turns DownloadTask events into player actions: progress is forwarded to the player's listener as
 * an event, a completed file is played, and an error is forwarded as an error event. Both the
 * completion and the error clear the player's downloadTask first.
 */
package com.eldalix.ttm.backend.app.tasks.lullabies.player;

import downloadevents.DownloadErrorEvent;
import downloadevents.DownloadProgressEvent;

import com.eldalix.ttm.backend.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.core.network.http.DownloadTaskException;

import java.io.File;

public class LullabyPlayerDownloadListener implements DownloadTask.UpdateListener {

    public final LullabyPlayer player;

    public LullabyPlayerDownloadListener(LullabyPlayer player) {
        this.player = player;
    }

    @Override
    public void onDownloadProgress(long total, long downloaded) {
        player.listeners.notifyListener(new DownloadProgressEvent(total, downloaded, 1), false);
    }

    @Override
    public void onFileInfoRequested() {
    }

    @Override
    public void onDownloadCompleted(File tempFile) {
        // Cleared first so the player no longer holds the finished task when playFile runs.
        player.downloadTask = null;
        player.playFile(tempFile);
    }

    @Override
    public void onDownloadError(DownloadTaskException exception) {
        player.downloadTask = null;
        player.listeners.notifyListener(new DownloadErrorEvent(exception, 1), false);
    }
}
