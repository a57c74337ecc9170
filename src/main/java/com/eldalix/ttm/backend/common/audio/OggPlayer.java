/*
 * Plays an Ogg Opus file at 48 kHz through the AudioManager's output channel. loadFile opens and
 * checks the file, and play registers the channel and sets running. A background ReadingThread
 * sleeps on its monitor and, each time it is woken, decodes at most one Ogg frame into ringBuffer
 * while fewer than 28800 samples are buffered. The audio manager pulls samples through
 * readSamples, which drains ringBuffer, fades out when a stop is armed, advances framePosition,
 * reports progress and wakes the reader when the buffer runs low. End of stream or a finished fade
 * posts resetStopCallback, which unregisters the player, tells listeners and runs the stop
 * callback.
 */
package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.audio.files.OggFileReader;
import com.eldalix.ttm.backend.common.audio.files.OggFrameIn;
import com.eldalix.ttm.backend.common.audio.files.OggOpusHeadPacket;
import com.eldalix.ttm.backend.common.audio.files.OggOpusTagsPacket;
import com.eldalix.ttm.backend.common.audio.files.OggParseException;
import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.common.audio.utils.CircularShortBuffer;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.core.utils.UUIDUtils;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public class OggPlayer implements OutputAudioSource, ManualRelease, PlayerInterface {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(OggPlayer.class, logLevel.level);

    public final AudioManager audioManager;
    public OggFileReader fileReader;

    public final String uuid;
    /**
     * running gates decoding on the reading thread and sample delivery in readSamples; stopping
     * arms the fade in readSamples. Both are read from more than one thread, hence volatile.
     */
    public volatile boolean running, stopping;

    /**
     * Set by the fading stops and run at most once by resetStopCallback, which then empties it.
     */
    public Optional<SimpleCallback> stopCallback;
    /**
     * Fade length in samples; fadeProgress counts samples already faded and is reset to 0 by play.
     */
    public float fadeLength;
    public long fadeProgress;
    /**
     * Passed by applyPlaybackRate as the channel volume, floored at 0.05.
     */
    public double playbackRate;

    /**
     * decodedBuffer (144000 shorts) takes one packet's decoded output before it is copied into
     * ringBuffer.
     */
    public final short[] outputBuffer, decodedBuffer;
    /**
     * 144000 samples, 3 s at 48 kHz, filled by the reading thread and drained by readSamples;
     * refilling starts below 28800 samples (600 ms).
     */
    public final CircularShortBuffer ringBuffer;
    public final AudioOutputDecoder.Decoder decoder;
    public final ReadingThread readingThread;

    /**
     * Samples handed out by readSamples since the last seekTo, which sets it to the seek target.
     */
    public long framePosition;

    /**
     * registered is true while an output channel exists: register sets it and reset clears it.
     */
    public boolean registered, looping;

    /**
     * The loaded file's last granule, i.e. its total length in 48 kHz samples.
     */
    public long granularPosition;

    public interface AudioFilePlayerListener {
        void onPlaybackProgress(long millis);
        void onPlaybackFinished();
    }

    public final MainThreadListener<AudioFilePlayerListener> listeners;
    /**
     * Guards setting readingThread.finished in release and wraps posting resetStopCallback.
     */
    public final Object lock;

    /**
     * Each wake-up through monitor decodes at most one frame, so readSamples and seekTo keep
     * notifying as the buffer drains.
     */
    public class ReadingThread extends Thread {
        /**
         * Starts true so the first decoding pass resets the decoder.
         */
        public AtomicBoolean resetPending;
        public volatile boolean finished;
        public final Object monitor;

        public ReadingThread() {
            resetPending = new AtomicBoolean(true);
            finished = false;
            monitor = new Object();
        }

        @Override
        public void run() {
            setName("oggPlayer");

            while (true) {
                if (logLevel.isVerbose()) logger.fine("read thread before");

                try {
                    // The wait is skipped once finished is set, and release sets finished before
                    // it notifies, so the loop returns instead of decoding again.
                    synchronized (monitor) {
                        if (!finished) {
                            monitor.wait();
                        }
                        if (finished) {
                            return;
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop then runs one decoding pass.
                    e.printStackTrace();
                }

                if (running) {
                    int delaySamplesLeft = 0;

                    int available = ringBuffer.available();
                    // Decodes only while under 600 ms is buffered, which keeps ringBuffer from
                    // overflowing its 3 s.
                    if (available < 28800) {

                        OggFrameIn frame = fileReader.readNextFrame();

                        // Without looping a null frame decodes nothing, and readSamples ends
                        // playback once the buffer is empty and the reader reports end of stream.
                        if (frame == null) {
                            boolean endOfStream;
                            //noinspection SynchronizeOnNonFinalField
                            synchronized (fileReader) {
                                endOfStream = fileReader.endOfStream;
                            }
                            if (endOfStream) {
                                if (looping) {
                                    try {
                                        // With looping, the reader restarts at sample 0, the first
                                        // frame is read again, the decoder is reset, and 3840
                                        // samples (80 ms) of output after the restart are marked
                                        // for dropping.
                                        fileReader.seek(0);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    frame = fileReader.readNextFrame();
                                    decoder.reset();
                                    delaySamplesLeft = 3840;
                                }
                            }
                        }

                        // a decoder reset requested by register() or reset() is done here, on the decoding thread
                        if (resetPending.compareAndSet(true, false)) {
                            decoder.reset();
                        }

                        if (frame != null) {
                            for (byte[] data : frame.packetData) {
                                int decoded = decoder.decode(data, decodedBuffer);
                                // Outside a restart delaySamplesLeft starts at 0 and goes
                                // negative, so packets are written. After a restart with
                                // 960-sample packets it goes 2880, 1920, 960, 0: three packets are
                                // dropped and the fourth, reaching 0, is written.
                                delaySamplesLeft -= decoded;
                                // when looping, samples right after a restart and the last page are dropped
                                if (!looping || delaySamplesLeft <= 0 && !frame.lastPage) {
                                    ringBuffer.writeShorts(decodedBuffer, decoded);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public OggPlayer() {
        decodedBuffer = new short[144000];
        outputBuffer = new short[48000];
        ringBuffer = new CircularShortBuffer(144000);

        // The thread is started at the end of construction and sleeps until the first notify.
        decoder = CommonPlatformClasses.getInstance().createDecoder();
        readingThread = new ReadingThread();
        // instance is not kept
        new AudioVolumeDataProducer(300, 700, 12f, "oggPlayer");
        audioManager = AudioManager.getInstance();

        stopCallback = Optional.empty();
        framePosition = 0;
        fadeProgress = 0;
        playbackRate = 1;
        registered = false;
        running = false;
        looping = false;
        stopping = false;
        listeners = new MainThreadListener<>();
        uuid = UUIDUtils.randomUuid();
        lock = new Object();

        readingThread.start();
    }

    /** The forms the activity log's player calls: playing, the file's length in samples, stop. */
    public boolean isPlaying() {
        return running;
    }

    public long getSampleCount() {
        return granularPosition;
    }

    public void stop(StopMethod method, SimpleCallback stoppedCallback) {
        stopPlayback(method, stoppedCallback);
    }

    public void seekTo(long millis) {
        // Converts milliseconds to 48 kHz samples, e.g. 1500 ms gives 72000; the cast truncates a
        // fraction.
        long seekPosition = (int) (millis / 1000d * 48000d);
        if (fileReader != null) {
            try {
                fileReader.seek(seekPosition);
                this.framePosition = seekPosition;
                // Buffered samples from the old position are discarded, and the notify decodes the
                // first frame from the new one.
                this.ringBuffer.clear();
                if (logLevel.isVerbose()) {
                    logger.fine("bufferNextOpusPacket from seek");
                }

                synchronized (readingThread.monitor) {
                    readingThread.monitor.notify();
                }
            } catch (IOException e) {
                logger.severe("Cannot seek to " + millis);
                e.printStackTrace();
            }
        }
    }

    public void loadFile(File file) throws IOException, OggParseException {
        // A load during playback first finishes the current playback: the player is unregistered,
        // listeners get onPlaybackFinished and any stop callback runs.
        if (running) {
            resetStopCallback();
        }

        if (this.fileReader != null)
            this.fileReader.release();

        OggFileReader reader = new OggFileReader(file);
        synchronized (reader) {
            reader.channel = new FileInputStream(file).getChannel();
            try {
                reader.fileSize = reader.channel.size();
                // The first two frames must be the Opus head and tags; lowerBound marks the audio after
                // them.
                OggFrameIn headFrame = OggFrameIn.readFrame(reader.channel, true);
                OggFrameIn tagsFrame = OggFrameIn.readFrame(reader.channel, true);
                // The channel position after the head and tags frames becomes lowerBound, the
                // start of the audio pages.
                reader.lowerBound = reader.channel.position();
                if (headFrame == null || tagsFrame == null) {
                    throw new OggParseException("OGG - bad header in " + file);
                }
                try {
                    // The packets are parsed only to check them and are then discarded; a
                    // NullPointerException from a missing packet or a failed parse becomes an
                    // OggParseException.
                    new OggOpusHeadPacket(headFrame.packetData.get(0));
                    new OggOpusTagsPacket(tagsFrame.packetData.get(0));
                } catch (NullPointerException e) {
                    OggFileReader.logger.severe("Cannot parse header or tags in " + reader.file);
                    throw new OggParseException("OGG - cannot parse header or tags in " + reader.file);
                }
                // Finding the last page supplies lastGranule, the file length, before the reader
                // is moved back to the start of the audio.
                reader.findLastPage();
                reader.seek(0L);
            } catch (Throwable t) {
                // Any failure closes the channel opened above and rethrows the original error.
                reader.channel.close();
                throw t;
            }
        }
        // The new reader replaces the old one only after opening and checking it succeeded.
        this.fileReader = reader;
        granularPosition = reader.lastGranule;
        if (logLevel.isVerbose())
            logger.fine("setFile " + file + " with granular position = " + granularPosition);
    }


    public void stopPlayback(StopMethod method, SimpleCallback stoppedCallback) {
        switch (method) {
            // FORCE_STOP stops and calls back at once; the fades only arm stopping, and readSamples
            // finishes them later with the callback on the main thread.
            case FORCE_STOP:
                // reset unregisters the channel and clears running, so sound stops with no fade
                // and the callback runs synchronously.
                reset();
                if (stoppedCallback != null) {
                    stoppedCallback.onDone();
                }
                break;
            case FADEOUT:
                // 96000 samples is 2000 ms; POLITE_STOP's 4800 is 100 ms.
                fadeLength = 96000f;
                stopCallback = Optional.ofNullable(stoppedCallback);
                stopping = true;
                break;
            case POLITE_STOP:
                fadeLength = 4800f;
                stopCallback = Optional.ofNullable(stoppedCallback);
                stopping = true;
                break;
            default:
                break;
        }
    }

    public final long framesToMillis(long frames) {
        // E.g. 72000 samples give 1500 ms.
        return (int) (frames / 48000f * 1000f);
    }


    public final void applyPlaybackRate() {
        AudioManager manager = AudioManager.getInstance();
        // E.g. a rate of 0 becomes 0.05; the call is made under the manager's lock.
        double newRate = playbackRate > 0.05 ? playbackRate : 0.05;
        synchronized (manager) {
            manager.platformInbound.setVolume(this, newRate);
        }
    }


    // -- AUDIO MANAGER STUFF
    @Override
    public short[] getOutputBuffer() {
        return outputBuffer;
    }

    /** Samples played so far (48 kHz). */
    public long getPlayedSamples() {
        return framePosition;
    }

    /** Samples of the loaded file (48 kHz): its last granule. */
    public long getTotalSamples() {
        return granularPosition;
    }

    public long getPosition() {
        // Returns the loaded file's length in ms, taken from its last granule, e.g. 96000 gives
        // 2000.
        return framesToMillis(granularPosition);
    }

    @Override
    public int readSamples(short[] pointer, int requestedLength) {

        if (running) {
            // End of playback is detected only after every buffered sample has been delivered.
            if (ringBuffer.isEmpty()) {
                boolean endOfStream;
                //noinspection SynchronizeOnNonFinalField
                synchronized (fileReader) {
                    endOfStream = fileReader.endOfStream;
                }
                if (endOfStream) {
                    running = false;
                    synchronized (lock) {
                        // The cleanup is posted to the main thread instead of running on the audio
                        // callback.
                        PlatformThreading.runOnMainThread(this::resetStopCallback);
                    }
                    return 0;
                }
            }
            int read = ringBuffer.readShorts(pointer, requestedLength);

            if (stopping) {
                // The call after the fade reaches its length clears the buffer, posts the cleanup
                // and returns 0.
                if (fadeProgress >= fadeLength) {
                    running = false;
                    ringBuffer.clear();

                    synchronized (lock) {
                        PlatformThreading.runOnMainThread(this::resetStopCallback);
                    }
                    return 0;
                }

                for (int i = 0; i < read; i++) {
                    // Linear fade across calls: with POLITE_STOP's 4800 and fadeProgress 2400, the
                    // first sample of this block is scaled by 0.5.
                    float fadeFactor = 1 - ((float) (i + fadeProgress) / fadeLength);
                    if (fadeFactor > 0) {
                        pointer[i] = (short) (pointer[i] * fadeFactor);
                    } else {
                        pointer[i] = 0;
                    }
                }
                fadeProgress += read;
            }

            if (logLevel.isVerbose()) logger.fine("buff available " + ringBuffer.available());

            // Low-buffer wake-ups come from here as samples are consumed, one frame per notify.
            if (ringBuffer.available() < 28800) {
                if (logLevel.isVerbose()) {
                    logger.fine("bufferNextOpusPacket from consume "
                            + ringBuffer.available() + ", "
                            + 28800);
                }
                synchronized (readingThread.monitor) {
                    readingThread.monitor.notify();
                }
            }

            // The factor 48000/48000 is 1, so the position advances by the samples read.
            framePosition += (read * 48000 / 48000);
            // A final local copy makes the listener lambda report this call's position.
            final long framePosition = this.framePosition;

            listeners.notifyListeners(listener -> {
                listener.onPlaybackProgress(framesToMillis(framePosition));
            }, false);


            if (read < requestedLength) {
                if (logLevel.isVerbose()) {
                    logger.fine("Returned smaller! - requested: " + requestedLength + ", returned: " + read);
                }
            } else {
                if (logLevel.isVerbose()) logger.fine("Returned " + read);
            }

            return read;
        } else {
            if (logLevel.isVerbose()) logger.fine("Returned zero!");
            return 0;
        }
    }

    @Override
    public String getName() {
        return uuid;
    }

    @Override
    public void onPlaybackEnd() {
    }

    // -- END AUDIO MANAGER STUFF

    public final void resetStopCallback() {
        reset();
        listeners.notifyListeners(AudioFilePlayerListener::onPlaybackFinished, false);
        stopCallback.ifPresent(SimpleCallback::onDone);
        stopCallback = Optional.empty();
    }

    public void play() {
        applyPlaybackRate();
        // Clearing the fade state cancels a fade stop that was armed but had not finished.
        fadeProgress = 0;
        stopping = false;

        if (!registered) {
            // Registering seeks to 0 and flags a decoder reset, so play after a stop restarts from
            // the beginning; that seek's notify starts decoding.
            register();
        }

        if (!running) {
            running = true;
        }
    }

    @Override
    public void release() {
        listeners.release();
        synchronized (lock) {
            // finished is set before the notify below, so the woken thread exits.
            readingThread.finished = true;
        }
        synchronized (readingThread.monitor) {
            readingThread.monitor.notify();
        }
        reset();
        if (fileReader != null) {
            fileReader.release();
        }
    }

    public void register() {
        // Without a loaded file nothing is registered.
        if (fileReader != null && !registered) {
            readingThread.resetPending.set(true);
            seekTo(0);

            // The playback rate is applied once the channel has been created.
            audioManager.createOutputChannel(this, e -> applyPlaybackRate());

            registered = true;
        }
    }

    /**
     * Synchronized on the instance; does nothing when unregistered. The ring buffer is kept here
     * and emptied by the seekTo in the next register.
     */
    public final synchronized void reset() {
        if (logLevel.isVerbose()) logger.fine("RESET!");
        if (registered) {
            if (logLevel.isVerbose()) logger.fine("BEFORE REMOVE");
            audioManager.disposeOutputChannel(this, e -> {});

            running = false;
            registered = false;
            readingThread.resetPending.set(true);
        }
    }
}
