/*
 * Receives the result of the lullaby URL lookup and drives the download. On success the URL is
 * parsed into the task, which is then started. A malformed URL is reported to the update listener
 * as FILE_NOT_FOUND. A failed lookup clears the player's downloadTask and is reported as
 * SERVER_ERROR.
 */
package com.eldalix.ttm.backend.app.tasks.lullabies.player;

import com.eldalix.ttm.backend.app.tasks.lullabies.LullabiesCloudCode;
import com.eldalix.ttm.backend.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.core.network.http.DownloadTaskException;

import java.net.MalformedURLException;
import java.net.URL;

public class LullabyPlayerUrlCallback implements LullabiesCloudCode.GetLullabyUrlCallback {

    public final LullabyPlayer player;
    public final DownloadTask task;
    public final DownloadTask.UpdateListener listener;

    public LullabyPlayerUrlCallback(LullabyPlayer player, DownloadTask task, DownloadTask.UpdateListener listener) {
        this.player = player;
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void onError(Exception exception) {
        player.downloadTask = null;
        listener.onDownloadError(new DownloadTaskException(DownloadTaskException.Errors.SERVER_ERROR));
    }

    @Override
    public void onSuccess(String url) {
        try {
            // new URL throws MalformedURLException before start() runs, so a bad URL never starts
            // the task.
            task.url = new URL(url);
            task.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            listener.onDownloadError(new DownloadTaskException(DownloadTaskException.Errors.FILE_NOT_FOUND));
        }
    }
}
