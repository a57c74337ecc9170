/*
 * Plays a lullaby's Ogg audio, taking the file from the first source that works: an existing file
 * on disk, a copy of a bundled asset stream, or a network download whose URL is fetched before the
 * download starts. Every path ends in playFile, which loads the OggPlayer, attaches a progress and
 * finish listener, and announces STARTED. The player's state is kept in public fields: the current
 * lullaby, the start time, the looping and time-limit flags, and the active download task. Events
 * reach listeners as callback objects passed to the listeners collection. When a time limit is
 * set, progress ticks compare wall-clock time since start against the limit and fade out once it
 * is reached. stop cancels a running download and ends playback, and release stops first and then
 * frees the player and the listeners.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies.player;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.audio.OggPlayer;
import com.eldalix.ttm.backend.common.audio.StopMethod;
import com.eldalix.ttm.backend.common.core.callbacks.Callbacks;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.network.http.ConstantRetryStrategy;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskException;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesCloudCode;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesUtils;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.Lullaby;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LullabyPlayer<T extends Lullaby> implements ManualRelease {

    /**
     * Decodes and plays the loaded file; its running, stopping, looping and granularPosition
     * fields are read and written directly by this class.
     */
    public final OggPlayer player = new OggPlayer();

    /**
     * Listeners for player
     */
    public final WeakMainThreadListener<LullabyPlayerListener> listeners = new WeakMainThreadListener<>();

    /**
     * Lullaby being played, set by playLullaby before any file work starts and cleared when
     * playback finishes; the STARTED event reads it at dispatch time.
     */
    public T lullaby;
    /**
     * Wall-clock start of the current playback; null before playFile succeeds and after playback
     * finishes, and must be non-null whenever a time-limited progress tick arrives.
     */
    @Nullable
    public Long playbackStartMillis = null;
    /**
     * When true, playFile turns off the lullaby's own looping unless a time limit is active.
     */
    public boolean looping = false;
    public boolean timeLimited = false;
    /**
     * Long.MAX_VALUE while no limit is set, so the elapsed-time comparison in onPlaybackProgress
     * never triggers a stop.
     */
    public long timeLimitMillis = Long.MAX_VALUE;
    /**
     * Non-null only while a network download is set up or in progress; the download callbacks
     * clear it, and stop() cancels it if it is running.
     */
    public DownloadTask downloadTask;

    /**
     * Sets the lullaby first so that playFile and the events it sends can read it. A local file is
     * used if present; otherwise the asset stream is copied, and if that fails the file is
     * downloaded.
     */
    public static void playLullaby(final LullabyPlayer lullabyPlayer, final Lullaby lullaby) {
        lullabyPlayer.lullaby = lullaby;

        final File existingFile = LullabiesUtils.getAudioFile(lullaby);
        // The existing file and the download destination are the same path, so a completed
        // download is found directly on the next call.
        File playFile = (existingFile.exists()) ? existingFile : null;

        if (playFile != null) {
            lullabyPlayer.playFile(playFile);
        } else {
            // One listener serves both the asset-copy path and the network path, so completion and
            // errors are handled the same way for both.
            final DownloadTask.UpdateListener listener = new DownloadTask.UpdateListener() {
                @Override
                public void onFileInfoRequested() {

                }
                @Override
                public void onDownloadCompleted(File file) {
                    // Cleared before playing so a later stop() does not try to cancel a finished
                    // task.
                    lullabyPlayer.downloadTask = null;
                    lullabyPlayer.playFile(file);
                }

                @Override
                public void onDownloadError(DownloadTaskException exception) {
                    lullabyPlayer.downloadTask = null;
                    lullabyPlayer.listeners.notifyListeners(new LullabyPlayerEventCallback(LullabyPlayerEventCallback.EventType.ERROR, exception));
                }

                @Override
                public void onDownloadProgress(long downloadedLength, long total) {
                    lullabyPlayer.listeners.notifyListeners(new DownloadProgressCallback(downloadedLength, total));
                }
            };

            File destinationFile = LullabiesUtils.getAudioFile(lullaby);
            String cacheUrl = lullaby.getAssetPath();
            // A stream is opened only when the lullaby has an asset path; a null stream, like a
            // null path, falls through to the download.
            InputStream iStream=null;
            if (cacheUrl!=null){
                iStream =    FileManager.getInstance().filesystem.openStream("ogg", cacheUrl);
            }
            if (iStream != null) {
                //get local file
                try {
                    // On a successful copy, the return skips creating a download task. An
                    // IOException is printed and control falls through to the network download.
                    FileManager.getInstance().saveStream(iStream, destinationFile);
                    listener.onDownloadCompleted(destinationFile);
                    return;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //request url and download (create downloader)
            final DownloadTask task = new DownloadTask(null, destinationFile, listener, new ConstantRetryStrategy(0));
            lullabyPlayer.downloadTask = task;

            // Sent before the URL is requested, so listeners hear about the download even if
            // fetching the URL fails.
            lullabyPlayer.listeners.notifyListeners(l -> ((LullabyPlayerListener) l).onDownloadStarted());
            lullaby.fetchUrl(new LullabiesCloudCode.GetLullabyUrlCallback() {
                @Override
                public void onSuccess(String url) {
                    try {
                        // The URL must be set before start(); a URL string that fails to parse is
                        // reported as FILE_NOT_FOUND through the shared listener, which also
                        // clears downloadTask.
                        task.url = new URL(url);
                        task.start();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        DownloadTaskException downloadTaskException =
                                new DownloadTaskException(DownloadTaskException.Errors.FILE_NOT_FOUND);
                        listener.onDownloadError(downloadTaskException);
                    }
                }

                @Override
                public void onError(Exception exception) {
                    lullabyPlayer.downloadTask = null;

                    // A failed URL lookup is reported as SERVER_ERROR, whatever the underlying
                    // exception was.
                    DownloadTaskException downloadTaskException =
                            new DownloadTaskException(DownloadTaskException.Errors.SERVER_ERROR);
                    listener.onDownloadError(downloadTaskException);
                }
            });
        }
    }

    /**
     * Any exception is logged and sent to listeners as an error event instead of STARTED.
     */
    public final void playFile(File file) {
        try {
            player.loadFile(file);
            // Example: a looped lullaby with looping false and no time limit gives true; with
            // looping true it gives false; a time limit forces true so the limit alone ends
            // playback.
            player.looping = (lullaby.isLooped() && !looping) || timeLimited;

            OggPlayer.AudioFilePlayerListener audioFilePlayerListener = new OggPlayer.AudioFilePlayerListener() {
                @Override
                public void onPlaybackFinished() {
                    // The lullaby is captured before clearing so the COMPLETED event still carries
                    // it; clearing it lets setPlaybackLimit and later ticks see that nothing is
                    // playing.
                    final Lullaby finishedLullaby = lullaby;
                    lullaby = null;

                    playbackStartMillis = null;
                    listeners.notifyListeners(new LullabyPlayerEventCallback(LullabyPlayerEventCallback.EventType.COMPLETED, finishedLullaby));
                }

                @Override
                public void onPlaybackProgress(long playPosition) {
                    // Ticks during a fade-out or stop are ignored, so no progress is reported and
                    // the limit check cannot call stop again.
                    if (player.stopping) {
                        return;
                    }

                    if (timeLimited) {
                        // Elapsed time is measured by the wall clock from playbackStartMillis, not
                        // by audio position. Example: start at 10000, now 70000, limit 60000 gives
                        // 60000, which is not below the limit, so the lullaby fades out.
                        Preconditions.checkNotNull(playbackStartMillis, "Playback start is null - should not happen!");
                        long currentPosition = (lullaby != null) ? System.currentTimeMillis() - playbackStartMillis : 0;

                        if (currentPosition < timeLimitMillis) {
                            listeners.notifyListeners(new PlaybackProgressCallback(currentPosition, PlaybackProgressCallback.Type.TIME));
                        } else {
                            stop(StopMethod.FADEOUT, null);
                        }

                    } else {
                        // Without a limit, the player's own position is forwarded as a POSITION
                        // event.
                        listeners.notifyListeners(new PlaybackProgressCallback(playPosition, PlaybackProgressCallback.Type.POSITION));
                    }

                }
            };

            // The listener is attached and registered before play() so callbacks are wired before
            // playback begins.
            player.listeners.setListener(audioFilePlayerListener);

            player.register();
            player.play();

            // Recorded only after play() returns without throwing, so a failed start leaves it
            // unchanged and no STARTED event is sent.
            playbackStartMillis = System.currentTimeMillis();
            listeners.notifyListeners(new LullabyPlayerEventCallback(LullabyPlayerEventCallback.EventType.STARTED, this));
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            e.printStackTrace();
            // Every failure, including a load or play error unrelated to files, reaches listeners
            // as FILE_NOT_FOUND.
            listeners.notifyListeners(new LullabyPlayerEventCallback(LullabyPlayerEventCallback.EventType.ERROR,
                    new DownloadTaskException(DownloadTaskException.Errors.FILE_NOT_FOUND)));
        }
    }

    /**
     * The boolean turns the limit on (true) or off (false). When a running limited lullaby has its
     * limit removed, playback stops politely if elapsed time already exceeds the length derived
     * from granularPosition.
     */
    public final void setPlaybackLimit(long timeMilliseconds, boolean b) {
        if (lullaby != null && timeLimited && !b) {
            Preconditions.checkNotNull(playbackStartMillis, "Playback start is null - should not happen!");
            long currentPosition = (lullaby != null) ? System.currentTimeMillis() - playbackStartMillis : 0;

            // track length in milliseconds (samples at 48 kHz)
            int limitLength = (int) (player.granularPosition / 48000f * 1000);
            // Example: granularPosition 2880000 gives 60000 ms; an elapsed time of 90000 ms
            // exceeds it, so playback stops instead of continuing after the limit is removed.
            if (currentPosition > limitLength) {
                stop(StopMethod.POLITE_STOP, null);
            }
        }

        // Turning the limit off resets the stored limit to Long.MAX_VALUE and ignores the passed
        // duration.
        if (!b) timeMilliseconds = Long.MAX_VALUE;

        timeLimited = b;
        timeLimitMillis = timeMilliseconds;

        // A limited lullaby always loops so that the timer decides when it ends; without a limit,
        // looping follows the lullaby's own flag, and is false when no lullaby is set.
        player.looping = (!b && lullaby != null && lullaby.isLooped()) || (b);
    }

    /**
     * The callback is always handled on one of two routes: stopPlayback receives it when the
     * player is running, otherwise it is invoked straight away through Callbacks.call, which is
     * given it even when null.
     */
    @ObjectiveCName("stop:completion:")
    public final void stop(@Nonnull StopMethod stopMethod, @Nullable SimpleCallback callback) {
        DownloadTask dTask = downloadTask;
        if (dTask != null && dTask.running) {
            dTask.cancel();
        }
        if (player.running) {
            player.stopPlayback(stopMethod, callback);
        } else {
            Callbacks.call(callback);
        }
    }

    @Override
    public final void release() {
        // Stops first so that any download and playback end before the player and listeners are
        // released.
        stop(StopMethod.FORCE_STOP, null);
        player.release();
        listeners.release();
    }

}
