package com.eldalix.android.ttmonitor.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.eldalix.ttm.backend.app.audio.OutputAudioSource;

/*
 * Plays audio read from an OutputAudioSource.
 */
public class AudioOutput {

    public final OutputAudioSource mSource;
    public Handler mHandler;
    public HandlerThread mPlayingHandlerThread;
    public AudioTrack mAudioTrack;
    public int mStreamType = AudioManager.STREAM_MUSIC;
    public long mPlaybackEndTime;
    /**
     * Runs on the handler thread about every 20 ms plus the time the blocking write takes.
     */
    public final Runnable mFeedRunnable = new Runnable() {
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
                    // With an uninitialized track the source is reset and the samples are dropped.
                    if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                        mSource.reset();
                    } else {
                        // While mIsPausedCall is set, samples are read and discarded.
                        if (!mIsPausedCall) {
                            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                                // A stopped track restarts on the first data, and the interval
                                // clock restarts with it.
                                mAudioTrack.play();
                                mAudioTrack.flush();
                                mPlaybackEndTime = System.currentTimeMillis();
                            }

                            // Note: AudioTrack is blocking call when in MODE_STREAM.
                            mAudioTrack.write(buffer, 0, size);
                        }
                    }
                }
            }

            // The feed keeps reposting itself while the handler thread reference is set.
            if (mPlayingHandlerThread != null) {
                mHandler.postDelayed(this, 20);
            }
        }
    };
    public boolean mIsPausedCall = false;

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

        mAudioTrack = new AudioTrack(mStreamType, 48000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, desiredAudioBufferSizeInBytes, AudioTrack.MODE_STREAM);

        mAudioTrack.setVolume(AudioTrack.getMaxVolume());

        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) return false;

        mPlayingHandlerThread = new HandlerThread("PlayingHandlerThread");
        mPlayingHandlerThread.start();
        mHandler = new Handler(mPlayingHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {

            }
        };

        mPlaybackEndTime = System.currentTimeMillis();
        // The first feed runs 20 ms after start; the source reset below usually happens before it.
        mHandler.postDelayed(mFeedRunnable, 20);

        mSource.reset();
        mAudioTrack.getState();
        return true;
    }

    public final synchronized void stop() {

        // Pending feed runs are removed; the handler thread itself keeps running.
        mHandler.removeCallbacksAndMessages(null);

        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.pause();
            mAudioTrack.flush();
            mAudioTrack.stop();
        }

        mAudioTrack.flush();
        mPlaybackEndTime = System.currentTimeMillis();
    }


}
