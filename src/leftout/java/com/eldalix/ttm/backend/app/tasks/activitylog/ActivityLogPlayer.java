/*
 * Plays the audio of an awake activity log event from a cached OGG file, downloading the file
 * first when it is not cached. Both constructors call prepare(), which creates an OggPlayer and
 * either loads the cache file at once or creates an ActivityLogDownloadTask. That task's listener,
 * ActivityLogPlayer$1, loads the file when the download completes and relays events through
 * listeners. If a communication provider was given, it receives a CloudCodeCallbackAdapter
 * wrapping this player. release() frees the listeners, player and download task and clears the
 * provider.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.audio.OggPlayer;
import com.eldalix.ttm.backend.app.audio.PlayerInterface;
import com.eldalix.ttm.backend.app.audio.files.OggParseException;
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.AwakeActivityLogEventModel;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.core.utils.OptionalValue;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import adapters.CloudCodeCallbackAdapter;

import java.io.IOException;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import text.StringBuilderFactory;

public class ActivityLogPlayer implements PlayerInterface, ManualRelease {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(ActivityLogPlayer.class, logLevel.level);
    @Nonnull
    public OptionalValue<CommunicationProvider> communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    /**
     * Stays null when the file was already cached, which release() allows for.
     */
    public ActivityLogDownloadTask downloadTask;
    public final AwakeActivityLogEventModel eventModel;
    public final MainThreadListener<DownloadTask.UpdateListener> listeners = new MainThreadListener<>();
    public OggPlayer player;

    public interface Listener extends OggPlayer.AudioFilePlayerListener, DownloadTask.UpdateListener {
    }

    public final void loadOgg() {
        // Callers must first make sure the cache holds a non-empty file.
        Preconditions.p(isFileCached());
        try {
            // IO and parse failures are logged and recorded, not thrown, so the player is left
            // with no file loaded.
            this.player.loadFile(this.eventModel.getCacheFile());
        } catch (IOException e) {
            logger.severe("Cannot load OGG!");
            CrashlyticsLogger.recordException(e);
            e.printStackTrace();
        } catch (OggParseException e2) {
            logger.severe("Cannot parse OGG!");
            CrashlyticsLogger.recordException(e2);
            e2.printStackTrace();
        }
    }

    @Override // com.eldalix.ttm.backend.core.interfaces.ManualRelease
    public void release() {
        this.listeners.release();
        this.player.release();
        ActivityLogDownloadTask activityLogDownloadTask = this.downloadTask;
        if (activityLogDownloadTask != null) {
            activityLogDownloadTask.release();
        }
        // Reset to EMPTY rather than null, keeping the @Nonnull contract.
        this.communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }

    @ObjectiveCName("initWithEventModel:")
    public ActivityLogPlayer(AwakeActivityLogEventModel awakeActivityLogEventModel) {
        this.eventModel = awakeActivityLogEventModel;
        prepare();
    }

    public final void prepare() {
        this.player = new OggPlayer();
        if (isFileCached()) {
            loadOgg();
        } else {
            this.downloadTask = new ActivityLogDownloadTask(this.eventModel.fileName, "ogg", this.eventModel.getCacheFile(), new ActivityLogPlayer$1(this));
            logger.info(StringBuilderFactory.create("Communication provider: ").append(this.communicationProvider).toString());
            // Runs only when the second constructor supplied a provider.
            this.communicationProvider.ifPresent(new CloudCodeCallbackAdapter(this));
        }
    }

    public boolean isFileCached() {
        if (logLevel.isVerbose()) {
            StringBuilder message = StringBuilderFactory.create("Exists? ");
            message.append(this.eventModel.getCacheFile().exists());
            message.append(", fileSize: ");
            message.append(this.eventModel.getCacheFile().length());
            logger.fine(message.toString());
        }
        // A zero-length file counts as not cached, so it is downloaded again.
        return this.eventModel.getCacheFile().exists() && this.eventModel.getCacheFile().length() > 0;
    }

    @ObjectiveCName("initWithEventModel:communicationProvider:")
    public ActivityLogPlayer(AwakeActivityLogEventModel awakeActivityLogEventModel, @Nonnull CommunicationProvider communicationProvider) {
        // Assigned before prepare() because prepare() reads it to decide whether to pass the
        // player to the provider.
        this.communicationProvider = new OptionalValue<>(communicationProvider);
        this.eventModel = awakeActivityLogEventModel;
        prepare();
    }
}
