/*
 * Plays an activity log audio recording stored as an OGG file, and downloads it first when no
 * usable local copy exists. initialize creates the OggPlayer and then either loads the file at
 * once or builds an ActivityLogDownloadTask whose completion loads it. Download events reach
 * listeners through mainThreadListener, and playback calls go straight to the OggPlayer. release
 * frees the listeners, the player and any download task, and drops the provider.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.audio.OggPlayer;
import com.eldalix.ttm.backend.common.audio.PlayerInterface;
import com.eldalix.ttm.backend.common.audio.StopMethod;
import com.eldalix.ttm.backend.common.audio.files.OggParseException;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.common.core.network.http.DownloadProgressEvent;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskException;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.AwakeActivityLogEventModel;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class ActivityLogPlayer implements PlayerInterface, ManualRelease {

    public static final LogLevel logLevel = LogLevel.INFO;
    public static final Logger logger = TMLog.getLogger(ActivityLogPlayer.class, logLevel.level);

	public final AwakeActivityLogEventModel model;
	public OggPlayer oggPlayer;
	public ActivityLogDownloadTask downloadTask;

    @Nonnull
    public OptionalValue<CommunicationProvider> communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;

	@ObjectiveCName("initWithModel:andProvider:")
	public ActivityLogPlayer (AwakeActivityLogEventModel model, @Nonnull CommunicationProvider communicationProvider) {
		this.communicationProvider = new OptionalValue<>(communicationProvider);
		this.model = model;

		// Field initializers such as mainThreadListener run before this constructor body, so
		// initialize can use them even though they are declared further down.
		initialize();
	}

	@ObjectiveCName("initWithModel:")
	public ActivityLogPlayer (AwakeActivityLogEventModel model) {
		this.model = model;

		initialize();
	}

	/**
	 * Download events are relayed through this listener set instead of being called on listeners
	 * directly.
	 */
	public final MainThreadListener<DownloadTask.UpdateListener> mainThreadListener = new MainThreadListener<>();

	public final void initialize(){

        oggPlayer = new OggPlayer();

		// A missing or empty file leads to a download, since hasLocalFile rejects zero-length
		// files.
		if (!hasLocalFile()) {
			// The task is only built here, not started; it downloads into model.getFile(), the
			// same file that hasLocalFile and loadOgg check.
			downloadTask = new ActivityLogDownloadTask(model.fileName, "ogg", model.getFile(), new DownloadTask.UpdateListener() {
                @Override
                public void onDownloadError(DownloadTaskException e) {
                    mainThreadListener.notifyListeners(new ActivityLogCallbackAdapter(2, e));
                }

                @Override
                public void onDownloadCompleted(File file) {
                    // The file is loaded before listeners hear of completion, so it is already in
                    // the player when they are told.
                    loadOgg();
                    mainThreadListener.notifyListeners(new ActivityLogCallbackAdapter(3, file));
                }

                @Override
                public void onFileInfoRequested() {
                }

                @Override
                public void onDownloadProgress(long totalByteCountSent, long totalBytesExpectedToSend) {
                    mainThreadListener.notifyListeners(new DownloadProgressEvent(totalByteCountSent, totalBytesExpectedToSend));
                }
            });
			logger.info("Communication provider: " + communicationProvider);
            // Runs only when a provider was given, and the adapter is handed this player.
            communicationProvider.ifPresent(new ActivityLogCallbackAdapter(10, this));
		} else {
		    loadOgg();
		}
	}

	public final boolean hasLocalFile() {
	    if (logLevel.isFineEnabled()) {
            logger.fine("Exists? " + model.getFile().exists() + ", fileSize: " + model.getFile().length());
        }
        // The null name check comes first, and a zero-length file counts as absent.
        return model.fileName != null && model.getFile().exists() && model.getFile().length() > 0;
	}

	/** Plays the loaded file from where it stands. */
	public final void startPlayback() {
		oggPlayer.play();
	}

	public final void stopPlayback() {
		oggPlayer.stopPlayback(StopMethod.FORCE_STOP, null);
	}

	public final void loadOgg() {
		// Calling this without a usable local file throws IllegalStateException.
		Preconditions.checkState(hasLocalFile());
		try {
			oggPlayer.loadFile(model.getFile());
		} catch (IOException e) {
			logger.severe("Cannot load OGG!");
			CrashlyticsLogger.recordException(e);
			e.printStackTrace();
		} catch (OggParseException e) {
			logger.severe("Cannot parse OGG!");
			CrashlyticsLogger.recordException(e);
			e.printStackTrace();
		}
	}

	@Override
	public final void release() {
		mainThreadListener.release();
		oggPlayer.release();

		if (downloadTask != null) {
			downloadTask.release();
		}

		// Reset to empty so the player no longer refers to the provider after release.
		communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
	}

	/**
	 * Lets a screen implement both player and download callbacks through one interface. The
	 * defaults map three download events onto the names below and leave progress and playback
	 * callbacks to the implementer.
	 */
	public interface Listener extends OggPlayer.AudioFilePlayerListener, DownloadTask.UpdateListener {
		/** The download's events under the names the activity log screens implement. */
		void onDownloadStarted();

		void onDownloadFinished(File file);

		void onDownloadFailed(DownloadTaskException e);

		@Override
		default void onFileInfoRequested() {
			onDownloadStarted();
		}

		@Override
		default void onDownloadCompleted(File location) {
			onDownloadFinished(location);
		}

		@Override
		default void onDownloadError(DownloadTaskException exception) {
			onDownloadFailed(exception);
		}
	}
}
