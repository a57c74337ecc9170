/*
 * Records audio through the recorder, turns each finished recording into an audio-typed ParseFile
 * and uploads it on request. initListeners hooks the recorder's recording and playback events;
 * each event becomes a notify task posted to the main thread, where it reaches the optional
 * recorderListener or playerListener. Subclasses supply the file name, the reaction to a ready
 * audio file and, optionally, an initial position. restore swaps in a saved file and recorder, and
 * release drops both listeners before releasing the recorder.
 */
package com.eldalix.ttm.backend.common.audioeditor;

import com.google.common.io.Files;
import com.eldalix.ttm.backend.common.audio.OggPlayer;
import com.eldalix.ttm.backend.common.audio.OggRecorder;
import com.eldalix.ttm.backend.common.audio.editor.AudioEditorPlayerListener;
import com.eldalix.ttm.backend.common.audio.editor.AudioEditorRecorderListener;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFileUploadCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

import java.util.UUID;
import java.util.logging.Logger;

import java.io.File;
import org.json.JSONObject;
import javax.annotation.Nonnull;

public abstract class AudioEditor implements ManualRelease {
    public static final int DEFAULT_ID = 0;
    private static final Logger logger = TMLog.getLogger(AudioEditor.class, LogLevel.DEBUG.level);
    public ParseFile audioFile;
    /**
     * A fresh random UUID is drawn for each instance and never changes afterwards.
     */
    public final String uniqueId = UUID.randomUUID().toString();
    public AudioEditorPlayerListener playerListener;
    public AudioEditorRecorderListener recorderListener;
    /**
     * Each editor starts with its own recorder; restore can replace it, and initListeners must
     * then run again for the new one.
     */
    public OggRecorder recorder = new OggRecorder();

    public abstract String getFileName();

    public abstract void onAudioFileReady();

    public AudioEditor() {
        // Because this runs from the constructor, an override of getInitialPosition executes
        // before the subclass constructor body, so it must not depend on subclass fields.
        initListeners();
    }

    public long getInitialPosition() {
        // initListeners copies this value into recorder.maxDurationMillis; subclasses override it
        // to change that limit.
        return -1L;
    }

    /**
     * Replaces the recorder and re-attaches the listeners, since the old ones belong to the
     * previous recorder. If the recorder fails to build, audioFile may already be replaced while
     * the old recorder stays.
     */
    public void restore(@Nonnull String parseFileJson, @Nonnull File recorderFile) {
        try {
            this.audioFile = new ParseFile(new JSONObject(parseFileJson));
            OggRecorder recorder = new OggRecorder(recorderFile);
            this.recorder = recorder;
            this.initListeners();
        } catch (Exception ex) {
            // Failures are only printed, and the caller gets no signal that the restore did not
            // take place.
            ex.printStackTrace();
        }
    }

    public final void initListeners() {
        // setListener is called on whichever recorder is current at the time, so the callbacks
        // follow the recorder that is currently assigned.
        this.recorder.maxDurationMillis = getInitialPosition();
        this.recorder.listeners.setListener(new OggRecorder.AudioFileRecorderListener() {
            @Override
            public void onRecordingProgress(long progress) {
                // Kind 0 sends recording progress to recorderListener; kind 1 below sends playback
                // progress to playerListener.
                PlatformThreading.runOnMainThread(new ProgressNotifyTask(0, progress, AudioEditor.this));
            }

            @Override
            public void onRecordingStarted() {
            }

            @Override
            public void onRecordingAborted() {
                // Kind 0 reports onRecordingAborted and then clears recorderListener, so that
                // listener hears at most one end event.
                PlatformThreading.runOnMainThread(new RecorderNotifyTask(AudioEditor.this, 0));
            }

            @Override
            public void onRecordingFinished() {
                try {
                    // The whole recording is read into memory. Any failure here is printed and
                    // listeners are told the recording was aborted.
                    byte[] audioByteArray = Files.asByteSource(AudioEditor.this.recorder.tempFile).read();
                    AudioEditor.this.audioFile = new ParseFile(AudioEditor.this.getFileName(), audioByteArray);
                    AudioEditor.this.audioFile.contentType = ParseFile.ContentType.audio;
                    // This runs on the recorder's callback thread and before any listener hears
                    // about the finish; if it throws, the abort path below runs instead.
                    AudioEditor.this.onAudioFileReady();
                } catch (Exception e) {
                    e.printStackTrace();
                    PlatformThreading.runOnMainThread(new RecorderNotifyTask(AudioEditor.this, 0));
                    return;
                }
                // Kind 1 delivers onRecordingFinished and then clears recorderListener.
                PlatformThreading.runOnMainThread(new RecorderNotifyTask(AudioEditor.this, 1));
            }
        });
        this.recorder.player.listeners.setListener(new OggPlayer.AudioFilePlayerListener() {
            @Override
            public void onPlaybackFinished() {
                // Kind 0 delivers onPlaybackFinished and then clears playerListener, so later
                // playback progress goes nowhere until a new listener is set.
                PlatformThreading.runOnMainThread(new PlayerNotifyTask(0, AudioEditor.this));
            }

            @Override
            public void onPlaybackProgress(long progress) {
                PlatformThreading.runOnMainThread(new ProgressNotifyTask(1, progress, AudioEditor.this));
            }
        });
    }

    public final void saveToServer(@Nonnull final ErrorCallback callback) {
        ParseFile parseFile = this.audioFile;
        // audioFile must be set before this call. A file that is not dirty is reported as success
        // right away, with no upload.
        if (!parseFile.dirty) {
            callback.onError(null);
        } else {
            parseFile.uploadInBackground(new IParseFileUploadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(ParseFile parseFile2, ParseException exception) {
                    if (exception != null) {
                        // The ParseException is not passed on; callers only see this generic
                        // message.
                        callback.onError(new Exception("Can not save audio file on server"));
                        return;
                    }
                    // The uploaded ParseFile replaces the local one, and onError(null) means
                    // success.
                    AudioEditor.this.audioFile = parseFile2;
                    callback.onError(null);
                }
            });
        }
    }

    @Override
    public void release() {
        // Tasks already queued on the main thread check for null, so after this they skip their
        // notifications; the recorder itself is released last.
        this.playerListener = null;
        this.recorderListener = null;
        this.recorder.release();
    }
}
