/*
 * Records audio through an OggRecorder, turns the finished recording into an audio ParseFile and
 * uploads it on request. Subclasses supply the file name, a maximum duration and what happens once
 * audio is saved. The constructor and restore each build a recorder and then call setupListeners,
 * which sends recorder and player events to tasks run on the main thread. When recording stops,
 * the recorder's temp file becomes parseFile and onAudioSaved runs; saveToServer then uploads it
 * only if it is dirty. release drops both listeners and releases the recorder.
 */
package com.eldalix.ttm.backend.app.tasks.common;

import com.google.common.base.Preconditions;
import com.google.common.io.Files;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.audio.OggPlayer;
import com.eldalix.ttm.backend.app.audio.OggRecorder;
import com.eldalix.ttm.backend.app.audio.StopMethod;
import com.eldalix.ttm.backend.app.tasks.commands.AudioEditorPlayerListener;
import com.eldalix.ttm.backend.app.tasks.commands.AudioEditorRecorderListener;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFileUploadCallback;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.core.system.PlatformThreading;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import j0.NightLightCheckTask;

import java.io.File;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;

import l.LogInWithOtpCallback;

import n.PlaybackProgressTask;

import org.json.JSONObject;

import x.RecorderListenerAdapter;

import z.NotifyRecorderTask;

public abstract class AudioEditor implements ManualRelease {
    /**
     * A fresh random UUID per editor; restore leaves it unchanged.
     */
    public String uniqueId;
    public AudioEditorRecorderListener recorderListener;
    public AudioEditorPlayerListener playerListener;

    /**
     * Null until a recording stops or restore succeeds; hasParseFile, hasRecording and
     * saveToServer all depend on it.
     */
    public ParseFile parseFile;
    public OggRecorder recorder;

    public AudioEditor() {
        this.uniqueId = UUID.randomUUID().toString();
        this.recorder = new OggRecorder();
        // Because this runs inside the constructor, a subclass override of getMaxDuration is
        // called before the subclass's own fields are initialised.
        this.setupListeners();
    }

    /**
     * Any playback is force-stopped first, then the encoder is reset and the audio source started
     * with the recorder's format. Source events come back through a RecorderListenerAdapter for
     * this editor, wrapped with the recorder in a LogInWithOtpCallback.
     */
    @ObjectiveCName("startRecording:")
    public void startRecording(AudioEditorRecorderListener listener) {
        this.recorderListener = listener;

        OggRecorder recorder = this.recorder;
        RecorderListenerAdapter fileRecorderListener = new RecorderListenerAdapter(this);
        Preconditions.q(!recorder.recording, "Recording is running already!");
        if (recorder.player.playing) {
            recorder.player.stop(StopMethod.FORCE_STOP, null);
        }
        recorder.encoder.reset();
        recorder.audioSource.start(recorder.audioFormat, new LogInWithOtpCallback(recorder, fileRecorderListener));
    }

    public void stopRecording() {
        this.recorder.stopRecording();
    }

    public long getPlaybackPosition() {
        return this.recorder.player.getPosition();
    }

    public boolean hasParseFile() {
        return this.parseFile != null;
    }

    public abstract String getFileName();

    /**
     * Default value that setupListeners copies into recorder.maxDurationMillis; subclasses
     * override it to set their own value.
     */
    public long getMaxDuration() {
        return -1;
    }

    /**
     * Replaces the recorder with one built on an existing file and rewires the listeners. Errors
     * are only printed; parseFile is assigned before the recorder is built, so a failure in
     * OggRecorder leaves the new parseFile next to the old recorder.
     */
    public void restore(@Nonnull String parseFileJson, @Nonnull File recorderFile) {
        try {
            this.parseFile = new ParseFile(new JSONObject(parseFileJson));
            OggRecorder recorder = new OggRecorder(recorderFile);
            this.recorder = recorder;
            this.setupListeners();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A recording in progress counts as no recording, even when an earlier ParseFile is still
     * held.
     */
    public boolean hasRecording() {
        return this.hasParseFile() && !this.recorder.recording;
    }

    @Override
    public void release() {
        this.playerListener = null;
        this.recorderListener = null;

        this.recorder.release();
    }

    public abstract void onAudioSaved();

    /**
     * Uploads the Parse file when it still needs to be saved.
     * @param errorCallback Callback that will be called with an exception if necessary or null on success.
     */
    public void saveToServer(@Nonnull ErrorCallback errorCallback) {
        // Throws NullPointerException when nothing has been recorded or restored.
        Objects.requireNonNull(this.parseFile);

        // A file that is not dirty is reported as success at once, on the caller's thread, with no
        // network call.
        if (parseFile.dirty) {
            this.parseFile.uploadInBackground(new IParseFileUploadCallback() {
                @Override
                public void onStart() {
                    // Do nothing, the result is reported in onComplete
                }

                @Override
                public void onComplete(ParseFile file, ParseException exception) {
                    if (exception != null) {
                        // The ParseException itself is not passed on; callers get only this
                        // generic exception.
                        errorCallback.onError(new Exception("Can not save audio file on server"));
                        return;
                    }
                    // The file returned by the upload replaces the local one before success is
                    // reported, so later calls see the uploaded state.
                    AudioEditor.this.parseFile = file;
                    errorCallback.onError(null);
                }
            });
        } else {
            errorCallback.onError(null);
        }
    }

    /**
     * Copies the max duration into the recorder, then installs new recorder and player listeners
     * that forward each event as a task on the main thread. It must be called again whenever the
     * recorder is replaced, as restore does.
     */
    public final void setupListeners() {
        this.recorder.maxDurationMillis = getMaxDuration();

        OggRecorder recorder = this.recorder;
        OggRecorder.AudioFileRecorderListener recorderListener = new OggRecorder.AudioFileRecorderListener() {
            @Override
            public void onStarted() {
                PlatformThreading.runOnMainThread(new NotifyRecorderTask(this, 0));
            }

            @Override
            public void onLevel(double level) {
                // Do nothing
            }

            @Override
            public void onDuration(long durationMillis) {
                PlatformThreading.runOnMainThread(new PlaybackProgressTask(this, durationMillis));
            }

            @Override
            public void onStopped() {
                try {
                    // The whole temp file is read into memory and wrapped in a new ParseFile named
                    // by getFileName, with audio content type, before onAudioSaved runs.
                    byte[] audioData = Files.asByteSource(AudioEditor.this.recorder.tempFile).read();

                    AudioEditor.this.parseFile = new ParseFile(AudioEditor.this.getFileName(), audioData);
                    parseFile.contentType = ParseFile.ContentType.audio;

                    AudioEditor.this.onAudioSaved();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Posted outside the try, so the stop notice is sent even when reading the file or
                // onAudioSaved fails.
                PlatformThreading.runOnMainThread(new NotifyRecorderTask(this, 1));
            }
        };
        // While the listener is dispatching, the new one is stored as pending
        SafeListener recorderSafeListener = recorder.listener;
        if (recorderSafeListener.notifying) {
            recorderSafeListener.pendingListener = recorderListener;
        } else {
            recorderSafeListener.listener = recorderListener;
        }

        OggPlayer player = recorder.player;
        OggPlayer.AudioFilePlayerListener playerListener = new OggPlayer.AudioFilePlayerListener() {
            @Override
            public void onPosition(long positionMillis) {
                PlatformThreading.runOnMainThread(new PlaybackProgressTask(this, positionMillis));
            }

            @Override
            public void onFinished() {
                PlatformThreading.runOnMainThread(new NightLightCheckTask(this));
            }
        };
        SafeListener playerSafeListener = player.listener;
        if (playerSafeListener.notifying) {
            playerSafeListener.pendingListener = playerListener;
        } else {
            playerSafeListener.listener = playerListener;
        }
    }
}
