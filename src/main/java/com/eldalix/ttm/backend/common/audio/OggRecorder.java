/*
 * Records audio from the microphone into an Ogg Opus temp file and loads each finished take into
 * an embedded OggPlayer. attachMicrophone delivers samples to processSamples, which measures the
 * level and feeds encodingBuffer; encoded packets come back through the EncodedDataProcessor set
 * in the constructor, which writes them to fileWriter, adds up recordedMillis and stops once
 * maxDurationMillis is reached. stopRecording detaches the microphone, and when the detach
 * completes the file is closed and loaded into the player before onRecordingFinished. recording,
 * fileWriter and recordedMillis are shared between the encoding callback and the control methods
 * under the recorder's own monitor.
 */
package com.eldalix.ttm.backend.common.audio;

import com.google.common.base.Preconditions;
import com.google.common.io.Files;
import com.eldalix.ttm.backend.common.audio.files.OggFileWriter;
import com.eldalix.ttm.backend.common.audio.files.OggParseException;
import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.logging.Logger;

import pb.PbComm;

public class OggRecorder implements ManualRelease {
    public static final Logger logger = TMLog.getLogger(OggRecorder.class, LogLevel.info.level);

    public final AudioManager audioManager = AudioManager.getInstance();
    public final AudioInputEncodingBuffer encodingBuffer;
    public final AudioVolumeDataProducer volumeProducer;

    public interface AudioFileRecorderListener {
        default void onLevel(double level) {
        }
        void onRecordingProgress(long millis);
        void onRecordingStarted();
        void onRecordingAborted();
        void onRecordingFinished();
    }
    public final MainThreadListener<AudioFileRecorderListener> listeners;

    /**
     * One random temp file per recorder, truncated by each take and deleted by release.
     */
    public File tempFile;
    public OggFileWriter fileWriter;

    public final InputAudioSource inputSource;

    public boolean recording;
    /**
     * Latest volume computed from the input; set to 0 when recording ends.
     */
    public double level;

    /**
     * Sum of the encoded packet lengths in ms.
     */
    public long recordedMillis;

    public final AudioVolumeDataProducer.AudioVolumeListener volumeListener;

    /**
     * -1 means no limit; any positive value ends the take once recordedMillis reaches it.
     */
    public long maxDurationMillis;


    public final OggPlayer player;

    public OggRecorder() {
        volumeProducer = new AudioVolumeDataProducer(300, 700, 10f, "oggRecorder");
        encodingBuffer = new AudioInputEncodingBuffer(CommonPlatformClasses.getInstance().createEncoder(), false);
        listeners = new MainThreadListener<>();
        inputSource = this::processSamples;
        recording = false;
        level = 0;
        recordedMillis = 0;
        // Forwards each volume value from the producer to recorder listeners through onLevel.
        volumeListener = audio_level -> listeners.notifyListeners(listener -> listener.onLevel(audio_level), false);
        maxDurationMillis = -1;
        player = new OggPlayer();

        volumeProducer.listeners.addListener(volumeListener);

        encodingBuffer.dataProcessor = new EncodedDataProcessor() {
            @Override
            public void processEncoded(byte[] data, PbComm.AudioPacket.CodecType codecType, AudioInputEncodingBuffer source, int requestedLength, boolean finished, RangeContainer.DataType types) {
                /*At this point we receive ready to store opus audio with corresponding length.*/
                synchronized (OggRecorder.this) {
                    // Packets arriving after a stop, or after closeFile has cleared the writer,
                    // are dropped.
                    if (recording && fileWriter != null) {
                        try {
                            fileWriter.writePacket(data);
                            // E.g. 960 samples add 20 ms; the compound assignment truncates to a
                            // long, so 441 samples add 9 rather than 9.1875.
                            recordedMillis += requestedLength / 48000d * 1000d;
                            if (maxDurationMillis > 0 && recordedMillis >= maxDurationMillis) {
                                // Reaching the limit stops the take from inside this callback; the
                                // monitor is re-entrant, and no progress is sent for this packet.
                                stopRecording();
                            } else {
                                listeners.notifyListeners(listener -> listener.onRecordingProgress(recordedMillis), false);
                            }
                        } catch (IOException e) {
                            logger.severe("Recording error" + e);
                            // A write failure ends the take like a stop, but the file is closed
                            // when the detach completes and listeners get onRecordingAborted
                            // instead.
                            volumeProducer.stop();
                            recording = false;
                            level = 0;
                            audioManager.detachMicrophone(inputSource, ignored -> closeFile());
                            listeners.notifyListeners(AudioFileRecorderListener::onRecordingAborted, false);
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        try {
            // If creation fails, the exception is only printed and tempFile stays null.
            this.tempFile = File.createTempFile(UUID.randomUUID().toString(), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public OggRecorder(File file) throws IOException, OggParseException {
        this();

        // Loading the given file first throws if it is not a readable Ogg Opus file; the player
        // then plays a copy, so a later take overwrites the copy and not the given file.
        player.loadFile(file);

        try {
            if (file.exists()) {
                Files.copy(file, tempFile);
                player.loadFile(tempFile);
            }
        } catch (IOException e) {
            logger.severe("OGG file error" + e);
            CrashlyticsLogger.recordException(e);
            e.printStackTrace();
        }
    }



    private void processSamples(short[] samples) {
        if (recording) {
            level = volumeProducer.computeVolume(samples);
            // Samples are encoded only while recording; anything delivered after a stop is
            // ignored.
            encodingBuffer.write(samples, samples.length, AudioTypes.MIN_ENCODING_HIGH_QUALITY);
        }
    }

    /**
     * Starts a new take: the microphone's samples are encoded into the temp file (truncated) until
     * stopRecording. Playback of an earlier take is stopped first.
     */
    public void startRecording() throws IOException {
        Preconditions.checkState(!recording, "Recording is running already!");
        if (player.running) {
            // FORCE_STOP ends playback at once, without a fade.
            player.stopPlayback(StopMethod.FORCE_STOP, null);
        }
        synchronized (this) {
            // The writer and the flag change together under the monitor, which the encoding
            // callback also holds.
            fileWriter = new OggFileWriter(tempFile);
            recordedMillis = 0;
            recording = true;
        }
        // onRecordingStarted is sent only when the microphone attach completes.
        audioManager.attachMicrophone(inputSource, e -> listeners.notifyListeners(AudioFileRecorderListener::onRecordingStarted, false));
    }

    /** Ends the take's file and loads it into the player, once no more samples come. */
    private void closeFile() {
        try {
            synchronized (this) {
                // The writer is cleared under the monitor, so late packets are skipped rather than
                // written after close.
                fileWriter.close();
                fileWriter = null;
            }
            // A failed load is only logged; the player keeps whatever it had.
            player.loadFile(tempFile);
        } catch (IOException | OggParseException e) {
            logger.severe("Recording error" + e);
        }
    }

    public void stopRecording() {
        // Throws IllegalStateException when no take is running.
        Preconditions.checkState(recording, "Cannot stop not running recording");
        synchronized (this) {
            volumeProducer.stop();
            recording = false;
            level = 0;
        }
        // onRecordingFinished is sent only once the microphone detach completes.
        audioManager.detachMicrophone(inputSource, e -> { closeFile(); listeners.notifyListeners(AudioFileRecorderListener::onRecordingFinished, false); });
    }

    @Override
    public void release() {
        if (recording) {
            // Stopping here closes and loads the file only when its detach completes.
            stopRecording();
        }
        tempFile.delete();
        audioManager.detachMicrophone(inputSource, null);
        player.release();
        volumeProducer.listeners.removeListener(volumeListener);
        volumeProducer.release();
        encodingBuffer.release();
        listeners.release();
    }
}
