package com.eldalix.android.ttmonitor.platform.platform_classes.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.eldalix.ttm.backend.common.audio.OutputAudioSource;

/*
 * Plays audio read from an OutputAudioSource.
 */
public class AudioOutput {

    public final OutputAudioSource mSource;
    public Handler handler;
    public HandlerThread mPlayingHandlerThread;
    public AudioTrack audioTrack;
    public int mStreamType = AudioManager.STREAM_MUSIC;
    public long mPlaybackEndTime;
    /**
     * Runs on the handler thread about every 20 ms plus the time the blocking write takes.
     */
    public final Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            final short[] buffer = mSource.getOutputBuffer();

            final long currentTime = System.currentTimeMillis();
            long elapsed = currentTime - mPlaybackEndTime;
            mPlaybackEndTime = System.currentTimeMillis();

            // A zero or negative interval, e.g. after a clock change, is treated as 20 ms.
            if (elapsed <= 0) elapsed = 20; // Desire to have 20 ms between writes.
            // 48 samples per ms at 48 kHz plus 100 slack: 20 ms gives 1060 samples, capped at the
            // buffer length.
            int desireReadSize = (int) (elapsed * 48 + (100));

            if (desireReadSize > buffer.length) desireReadSize = buffer.length;

            final int size = mSource.readSamples(buffer, desireReadSize);

            if (size > 0) {

                synchronized (AudioOutput.this) {
                    // With an uninitialized track the samples are dropped.
                    if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                        // While isPaused is set, samples are read and discarded.
                        if (!isPaused && !mStopped) {
                            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                                // A stopped track restarts on the first data, and the interval
                                // clock restarts with it.
                                audioTrack.play();
                                audioTrack.flush();
                                mPlaybackEndTime = System.currentTimeMillis();
                            }

                            // Note: AudioTrack is blocking call when in MODE_STREAM.
                            audioTrack.write(buffer, 0, size);
                        }
                    }
                }
            }

            // The feed keeps reposting itself while the handler thread reference is set and playback is not stopped.
            synchronized (AudioOutput.this) {
                if (mPlayingHandlerThread != null && !mStopped) {
                    handler.postDelayed(this, 20);
                }
            }
        }
    };
    public boolean isPaused = false;
    private boolean mStopped = false;
    /** The source's buffer the feed plays from; set once playback has started, cleared on release. */
    public short[] pendingAudio;

    public AudioOutput(OutputAudioSource source, boolean useHighQualityAudioOutput) {
        mSource = source;

        if (useHighQualityAudioOutput) {
            mStreamType = AudioManager.STREAM_VOICE_CALL;
        }
    }

    public synchronized boolean start() {
        // Twice the minimum buffer size, at least 9600 bytes.
        int desiredAudioBufferSizeInBytes = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;

        // 9600 bytes is 4800 16-bit samples, 100 ms at 48 kHz mono.
        if (desiredAudioBufferSizeInBytes < 9600) desiredAudioBufferSizeInBytes = 9600;

        audioTrack = new AudioTrack(mStreamType, 48000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, desiredAudioBufferSizeInBytes, AudioTrack.MODE_STREAM);

        audioTrack.setVolume(AudioTrack.getMaxVolume());

        if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) return false;

        mPlayingHandlerThread = new HandlerThread("PlayingHandlerThread");
        mPlayingHandlerThread.start();
        handler = new Handler(mPlayingHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {

            }
        };

        mPlaybackEndTime = System.currentTimeMillis();
        mStopped = false;
        // The first feed runs 20 ms after start.
        handler.postDelayed(playbackRunnable, 20);

        pendingAudio = mSource.getOutputBuffer();
        audioTrack.getState();
        return true;
    }

    public final synchronized void stop() {

        // Pending feed runs are removed; the handler thread itself keeps running.
        mStopped = true;
        handler.removeCallbacksAndMessages(null);

        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.pause();
            audioTrack.flush();
            audioTrack.stop();
        }

        audioTrack.flush();
        mPlaybackEndTime = System.currentTimeMillis();
    }

    /** Stops playback (when it started), ends the feed thread and frees the track. */
    public synchronized void release() {
        if (handler != null) stop();
        if (mPlayingHandlerThread != null) {
            mPlayingHandlerThread.quit();
            mPlayingHandlerThread = null;
        }
        pendingAudio = null;
        audioTrack.release();
    }
}
