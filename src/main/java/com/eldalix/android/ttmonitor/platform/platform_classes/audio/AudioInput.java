/*
 * Captures 48 kHz mono 16-bit audio from the voice-communication source and hands it to one
 * AudioDataListener, 960 samples at a time. getInstance returns one shared instance. start builds
 * the AudioRecord through initRecorder and launches an AudioReaderThread. That thread starts
 * recording, loops over blocking reads that feed the listener, and when its loop ends it releases
 * the recorder it began with. stop only clears the thread's running flag, so the thread itself
 * frees the recorder later. mLock guards each creation, start, stop and release of mAudioRecord,
 * and mRecordingState, read by isRecording, moves through the four values listed on that field.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.os.Process;

import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;

/*
 * Low level audio input that provides data from the microphone.
 */
@SuppressWarnings("ExceptionCaughtLocally")
public class AudioInput {

    /**
     * Created on the first call to getInstance.
     */
    public static AudioInput mInstance;

    public AudioReaderThread mAudioReader;
    private final int mBuffersCount = 32;
    private final int mBufferSize = 960;
    /**
     * A ring of 32 buffers of 960 samples each, which is 20 ms per buffer at 48000 samples per
     * second. The reader fills them in turn, so a buffer passed to the listener is overwritten 32
     * reads later, about 640 ms on, and must be used or copied before then.
     */
    public final short[][] mBuffers = new short[mBuffersCount][mBufferSize];

    public AudioDataListener audioDataListener;
    public AudioRecord mAudioRecord;
    public AcousticEchoCanceler echoCanceler;
    public AutomaticGainControl gainControl;
    // 1 = starting, 2 = reader thread running, 3 = stopping, 4 = stopped
    public int mRecordingState = 4;
    public final Object mLock = new Object();
    /** While paused the microphone keeps reading, but its samples are not passed on. */
    public volatile boolean paused = false;

    public int mBufferSizeInBytes;

    public AudioInput() {
        final int min = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // getMinBufferSize gives a negative error code for unsupported settings, and that is also
        // replaced by 1024. A minimum of 3840 is kept as it is.
        if (min < 1024) {
            mBufferSizeInBytes = 1024;
        } else {
            mBufferSizeInBytes = min;
        }
    }

    /**
     * Synchronized on the class, so callers racing on the first call still create only one
     * instance.
     */
    public static synchronized AudioInput getInstance() {
        if (mInstance == null) mInstance = new AudioInput();
        return mInstance;
    }

    /**
     * Replaces any existing recorder with a new one and attaches audio effects. It returns false
     * when the platform leaves the new AudioRecord null or uninitialized. Holding mLock keeps the
     * reader thread from picking up the recorder while it is being swapped.
     */
    public final boolean initRecorder() {
        synchronized (mLock) {
            if (mAudioRecord != null) {
                try {
                    // A 50 ms pause before releasing the previous recorder; an interrupt skips the
                    // release along with the rest of the sleep.
                    Thread.sleep(50);
                    releaseRecorder();
                } catch (InterruptedException ignored) {
                }
            }

            try {
                // If the constructor throws, the exception is only logged, and the null or
                // uninitialized check below decides the result.
                mAudioRecord = new AudioRecord(
                        MediaRecorder.AudioSource.VOICE_COMMUNICATION, 48000, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, mBufferSizeInBytes
                );
            } catch (Exception e) {
                CrashlyticsLogger.log(e.getMessage());
                CrashlyticsLogger.logException(e);
            }

            if (mAudioRecord == null || mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                CrashlyticsLogger.log("mAudioRecord is uninitialized (STATE_UNINITIALIZED)");
                return false;
            }

            if (AcousticEchoCanceler.isAvailable()) {
                // Effects are bound to the recorder's audio session id, so they are made again for
                // each new AudioRecord and freed with it in releaseRecorder. Echo cancellation is
                // switched on.
                echoCanceler = AcousticEchoCanceler.create(mAudioRecord.getAudioSessionId());
                if (echoCanceler != null) echoCanceler.setEnabled(true);
            }

            if (AutomaticGainControl.isAvailable()) {
                gainControl = AutomaticGainControl.create(mAudioRecord.getAudioSessionId());
                // Gain control is created but explicitly left disabled.
                if (gainControl != null) gainControl.setEnabled(false);
            }

            return true;
        }
    }

    /**
     * States 1 (starting) and 2 (reader running) count as recording and 3 and 4 do not; the reader
     * checks this before each delivery to the listener.
     */
    public final synchronized boolean isRecording() {
        return mRecordingState == 1 || mRecordingState == 2;
    }

    /**
     * Returns true at once while already starting or running, so repeated calls never create a
     * second reader thread.
     */
    public synchronized boolean start() {
        if (mRecordingState == 1 || mRecordingState == 2) {
            return true;
        }

        CrashlyticsLogger.log("AudioInput - startRecording()");
        // State 1 is set before the old recorder and reader are torn down, so isRecording already
        // reports true during a restart.
        mRecordingState = 1;

        // Stops and frees the current recorder under mLock. The field itself stays set and is
        // replaced inside initRecorder.
        synchronized (mLock) {
            if (mAudioRecord != null && mAudioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    mAudioRecord.stop();
                }

                mAudioRecord.release();
            }
        }

        // The old thread is only told to finish and is not joined, so it may still be inside a
        // read when the new recorder is created.
        if (mAudioReader != null) {
            mAudioReader.running = false;
            mAudioReader = null;
        }

        // On failure the state goes back to 4, the listener (if any) gets onAudioError, and no
        // reader thread is started.
        if (!initRecorder()) {
            mRecordingState = 4;
            if (audioDataListener != null) audioDataListener.onAudioError();
            return false;
        }

        // running is set before the thread starts, so its loop condition holds on the first check.
        mAudioReader = new AudioReaderThread();
        mAudioReader.running = true;
        mAudioReader.start();
        return true;
    }

    /**
     * Only signals the reader, and does nothing when there is no reader. With state 3, isRecording
     * turns false and delivery stops. The thread leaves its loop once its current read returns,
     * then releases the recorder, which sets state 4.
     */
    public synchronized void stop() {
        if (mAudioReader == null) return;

        mRecordingState = 3;
        CrashlyticsLogger.log("Call AudioInput stopRecording()");
        mAudioReader.running = false;
        mAudioReader = null;
    }

    /**
     * paused is volatile, so the reader sees the change on its next buffer. Samples read while
     * paused are dropped, not queued.
     */
    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Called from initRecorder and at the end of the reader's run, both already holding mLock,
     * which is reentrant, so the inner block does not wait. It returns at once when there is no
     * recorder. Otherwise it sets state 4, frees the effects, then stops, frees and clears the
     * recorder.
     */
    public final void releaseRecorder() {
        if (mAudioRecord == null) return;

        mRecordingState = 4;

        CrashlyticsLogger.log("AudionInput - stopRecordingPrivate()");

        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }

        if (gainControl != null) {
            gainControl.release();
            gainControl = null;
        }

        try {
            synchronized (mLock) {
                if (mAudioRecord != null) {
                    if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        mAudioRecord.stop();
                    }

                    mAudioRecord.release();
                }

                mAudioRecord = null;
            }
        } catch (IllegalStateException ignored) {
        }

        CrashlyticsLogger.log("AudionInput - stopRecordingPrivate() finished");
    }

    /*
     * Reads microphone data in a loop and passes it to the listener.
     */
    public class AudioReaderThread extends Thread {
        /**
         * Cleared by start or stop to end the loop; it is checked once per read.
         */
        public boolean running = false;
        /**
         * Adds up the values returned by read, which for a short array are counts of samples.
         */
        public long totalBytesRead = 0;

        @Override
        public void run() {
            AudioRecord ownRecord;
            {
                // Marks the reader as running even if the recorder turns out to be gone just
                // below.
                mRecordingState = 2;

                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                Thread.currentThread().setName("AudioReaderThread");

                // Picks up the recorder current at thread start. A null here means it was already
                // released, and the thread exits without reading.
                synchronized (mLock) {
                    if (mAudioRecord == null) {
                        CrashlyticsLogger.log("Audio was already stopped");
                        return;
                    }
                    ownRecord = mAudioRecord;

                    if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        CrashlyticsLogger.log("Audio is not initialized, state = " + mAudioRecord.getState());
                    }

                    // A failure to start is only logged; the loop still runs, and a failed read
                    // takes the error branch.
                    try {
                        mAudioRecord.startRecording();
                    } catch (Exception e) {
                        CrashlyticsLogger.log("Cannot start audio recording " + e.toString());
                        CrashlyticsLogger.logException(e);
                    }
                }

                CrashlyticsLogger.log("Starting audio input thread " + mAudioRecord.toString() + ", state = " + mAudioRecord.getState());
            }

            int bufferMgrId = 0;
            boolean startNotified = false;

            audioLoop:
            while (running) {
                // bufferMgrId cycles through the 32 buffers: reads 0 to 31 use buffers 0 to 31,
                // and read 32 reuses buffer 0.
                short[] buffer = mBuffers[bufferMgrId++ % mBuffers.length];
                // A missing recorder gives -99, which, like any result of zero or below, takes the
                // error branch.
                int result = mAudioRecord == null ? -99 : mAudioRecord.read(buffer, 0, buffer.length);
                if (result > 0) {
                    // OK! - Successful read return.
                    totalBytesRead += result;

                    if (buffer != null && audioDataListener != null) {
                        if (!startNotified) {
                            // Notify one time that this thread has started.
                            startNotified = true;
                            audioDataListener.onAudioReady();
                        }

                        try {
                            // Pass data on only while recording and not paused.
                            if (isRecording() && !paused) {
                                audioDataListener.onAudioData(buffer);
                            }
                        } catch (NullPointerException ignored) {
                        }
                    }

                } else {
                    // Error. Cannot read audio data.
                    int state = mAudioRecord != null ? mAudioRecord.getState() : -1;

                    CrashlyticsLogger.log("[?] Cannot read audio, error code = " + result + " after " + totalBytesRead +
                            ", isRecording = " + running + ", isRecording()= " + isRecording() + ",  state = " + state);

                    // An error is reported only while the loop is still meant to run and recording
                    // is active, so reads that fail because of stop or a restart end the thread
                    // silently. One more read is tried and logged, but onAudioError is called
                    // whatever it returns.
                    if (running && audioDataListener != null && isRecording()) {
                        if (isRecording()) {
                            buffer = mBuffers[bufferMgrId++ % mBuffers.length];
                            result = mAudioRecord != null ? mAudioRecord.read(buffer, 0, buffer.length) : -99;
                            CrashlyticsLogger.log("Second read attempt = " + result);
                        }

                        audioDataListener.onAudioError();
                    }

                    // Any failed read ends the thread; getting audio again takes a new call to
                    // start.
                    break audioLoop;
                }
            }

            // The thread releases its own recorder, if still current, when its loop ends, leaving state 4.
            synchronized (mLock) {
                // Comparing with ownRecord keeps a thread that outlives a restart from releasing
                // the newer recorder that start installed.
                if (mAudioRecord == ownRecord) releaseRecorder();
            }
        }
    }
}
