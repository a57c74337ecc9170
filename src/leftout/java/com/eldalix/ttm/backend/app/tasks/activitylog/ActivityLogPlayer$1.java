/*
 * Relays download events of an ActivityLogPlayer's download task to the player's listeners on the
 * main-thread dispatcher. On completion the OGG is loaded into the player before listeners are
 * told. Progress and errors are wrapped as events, and file-info requests are ignored.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import support.ErrorEvent;
import support.ProgressEvent;

import com.eldalix.ttm.backend.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.core.network.http.DownloadTaskException;

import adapters.CloudCodeCallbackAdapter;

import java.io.File;

public class ActivityLogPlayer$1 implements DownloadTask.UpdateListener {
    public final ActivityLogPlayer player;

    public ActivityLogPlayer$1(ActivityLogPlayer player) {
        this.player = player;
    }

    @Override // com.eldalix.ttm.backend.core.network.http.DownloadTask.UpdateListener
    public void onDownloadCompleted(File file) {
        // loadOgg requires the cache file to exist with nonzero length, so the download must have
        // written it there.
        this.player.loadOgg();
        this.player.listeners.dispatch(new CloudCodeCallbackAdapter(file), false);
    }

    @Override // com.eldalix.ttm.backend.core.network.http.DownloadTask.UpdateListener
    public void onDownloadProgress(long downloaded, long total) {
        this.player.listeners.dispatch(new ProgressEvent(downloaded, total, 0), false);
    }

    @Override // com.eldalix.ttm.backend.core.network.http.DownloadTask.UpdateListener
    public void onDownloadError(DownloadTaskException downloadTaskException) {
        this.player.listeners.dispatch(new ErrorEvent(downloadTaskException, 0), false);
    }

    @Override // com.eldalix.ttm.backend.core.network.http.DownloadTask.UpdateListener
    public void onFileInfoRequested() {
    }
}
