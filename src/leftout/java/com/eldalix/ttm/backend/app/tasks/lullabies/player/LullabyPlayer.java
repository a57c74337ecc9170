/*
 * Plays a downloaded lullaby file through an OggPlayer and passes its progress, start and finish
 * to the listener set with setListener. A download listener hands the finished file to playFile.
 * playFile installs its own callbacks on the OggPlayer, starts playback and records the wall-clock
 * start time. With a limit set, progress is measured from that start time and playback fades out
 * at the limit; otherwise the file position is reported. stop and release also cancel a running
 * download.
 */
package com.eldalix.ttm.backend.app.tasks.lullabies.player;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.audio.OggPlayer;
import com.eldalix.ttm.backend.app.audio.StopMethod;
import com.eldalix.ttm.backend.app.tasks.lullabies.Lullaby;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import positionevents.PositionEvent;

import playerhandlers.AwakeSleepingHandler;

public class LullabyPlayer<T extends Lullaby> implements ManualRelease {

    public OggPlayer oggPlayer = new OggPlayer();

    // Listeners
    public WeakMainThreadListener<LullabyPlayerListener> listeners = new WeakMainThreadListener<>();

    /**
     * Read only when choosing whether to loop: a local lullaby loops only while this is false.
     */
    public boolean isStarted = false;

    public DownloadTask downloadTask;

    /**
     * Creates lullaby player.
     */
    public LullabyPlayer() {
        super();
    }

    /**
     * Currently played lullaby.
     */
    public T lullaby;

    public boolean hasLullaby() {
        return lullaby != null;
    }

    /**
     * Set when playback begins and cleared when the file finishes; getElapsedTime needs it set.
     */
    public Long playbackStartTime = null;
    public boolean isLimited = false;
    /**
     * Holds Long.MAX_VALUE whenever no limit is active.
     */
    public long playLimit = Long.MAX_VALUE;

    /**
     * Returns elapsed time for currently playing lullaby.
     *
     * @return playback time in miliseconds
     */
    public final long getElapsedTime() {
        // Throws NullPointerException before playback starts or after it finishes. This check runs
        // before the hasLullaby test. E.g. start 1000 and now 4500 gives 3500.
        Preconditions.checkNotNull(this.playbackStartTime, "Playback start is null - should not happen!");

        return hasLullaby()
                ? System.currentTimeMillis() - this.playbackStartTime
                : 0;
    }

    /**
     * Expects lullaby to be set. A null lullaby fails inside the try and, like any failure here,
     * is only logged, with no event sent to the listener.
     */
    public final void playFile(File tempFile) {
        try {
            this.oggPlayer.loadFile(tempFile);
            // A local lullaby loops only on its first start. A limited one always loops, so it
            // keeps sounding until the limit stops it.
            this.oggPlayer.looping = (this.lullaby.isLocal() && !isStarted) || isLimited;
            OggPlayer.AudioFilePlayerListener playerListener = new OggPlayer.AudioFilePlayerListener() {
                @Override
                public void onPosition(long position) {
                    // Callbacks arriving while the player is stopping are dropped, so neither
                    // progress nor another stop is issued then.
                    if (LullabyPlayer.this.oggPlayer.stopping)
                        return;

                    if (LullabyPlayer.this.isLimited) {
                        // E.g. with playLimit 60000, an elapsed 59000 is reported as progress,
                        // while 60000 or more starts a fade-out.
                        long elapsedTime = getElapsedTime();

                        if (elapsedTime < LullabyPlayer.this.playLimit)
                            listeners.notifyListener(new PositionEvent(elapsedTime, 0), false);
                        else
                            stop(StopMethod.FADEOUT, null);
                    } else {
                        listeners.notifyListener(new PositionEvent(position, 1), false);
                    }
                }

                @Override
                public void onFinished() {
                    // Captured before the fields are cleared, so the event still carries the
                    // finished lullaby.
                    T lullaby = LullabyPlayer.this.lullaby;

                    LullabyPlayer.this.lullaby = null;
                    LullabyPlayer.this.playbackStartTime = null;
                    listeners.notifyListener(new AwakeSleepingHandler(lullaby), false);
                }
            };

            // A listener set while notifications are running is applied afterwards
            SafeListener oggPlayerListeners = this.oggPlayer.listeners;
            if (oggPlayerListeners.notifying)
                oggPlayerListeners.pendingListener = playerListener;
            else
                oggPlayerListeners.listener = playerListener;

            this.oggPlayer.register();
            this.oggPlayer.play();

            // Taken after play() returns, so elapsed time counts from the start of playback rather
            // than from loading.
            playbackStartTime = System.currentTimeMillis();
            listeners.notifyListener(new AwakeSleepingHandler(this), false);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            e.printStackTrace();
        }
    }

    public void setListener(@Nullable LullabyPlayerListener listener) {
        SafeListener safeListener = this.listeners;
        // Uses the same pending hand-off as playFile; passing null stores null.
        if (safeListener.notifying)
            safeListener.pendingListener = listener;
        else
            safeListener.listener = listener;
    }

    public void setVolume(double volume) {
        // The volume is kept in playbackRate and pushed to the player only while it runs;
        // otherwise it is just stored.
        this.oggPlayer.playbackRate = volume;
        if (this.oggPlayer.running)
            this.oggPlayer.applyPlaybackRate();
    }

    public void setPlaybackLimit(boolean isLimited, long playLimit) {
        // Switching from limited to unlimited during playback stops politely when wall-clock
        // elapsed time exceeds the player position. E.g. elapsed 90000 against position 30000
        // stops, while elapsed 20000 against position 30000 keeps playing.
        if (hasLullaby() && this.isLimited && !isLimited && getElapsedTime() > this.oggPlayer.getPosition()) {
            stop(StopMethod.POLITE_STOP, null);
        }

        this.playLimit = isLimited ? playLimit : java.lang.Long.MAX_VALUE;
        this.isLimited = isLimited;
        // Unlike playFile this ignores isStarted: any local lullaby loops, and so does any limited
        // one.
        this.oggPlayer.looping = isLimited || (this.lullaby != null && this.lullaby.isLocal());
    }

    @ObjectiveCName("stopWithMethod:andCallback:")
    public void stop(@Nonnull StopMethod method, @Nullable SimpleCallback callback) {
        DownloadTask downloadTask = this.downloadTask;
        // A running download is cancelled together with playback.
        if (downloadTask != null && downloadTask.running)
            downloadTask.cancel();

        // The callback runs in either case: through stopPlayback when playing, or right away when
        // not.
        if (this.oggPlayer.running)
            this.oggPlayer.stopPlayback(method, callback);
        else if (callback != null)
            callback.run();
    }

    @Override
    public void release() {
        // Playback is stopped before the OggPlayer and listeners are released.
        this.stop(StopMethod.FORCE_STOP, null);
        this.oggPlayer.release();
        this.listeners.release();
    }
}
