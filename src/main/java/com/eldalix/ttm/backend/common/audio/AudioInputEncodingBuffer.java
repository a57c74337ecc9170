/*
 * Collects PCM samples in a ring buffer, where each sample keeps the data type it was written
 * with, and turns them into encoded frames on a single-thread executor. write appends samples and
 * schedules a non-forced encode. flush pads the buffer with EMPTY samples up to a whole number of
 * frames and schedules a forced encode. Each encode run cuts encoder-sized frames, optionally
 * passes them through the Speex preprocessor, encodes them, and hands a copy to the dataProcessor.
 * Scheduling, encoding and release all synchronize on the same lock. After release, encoding
 * stops, because the encoder is null and scheduling checks whether the executor is shut down.
 */
package com.eldalix.ttm.backend.common.audio;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.audio.speexdsp.SpeexPreprocessor;
import com.eldalix.ttm.backend.common.audio.utils.CircularShortBufferWithDataTypes;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.utils.MySingleThreadExecutor;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import pb.PbComm;

import encoding.EncodeTask;

/**
 * Ring audio buffer implementation with encoding capabilities. Samples from input
 * audio are written here before they are transmitted.
 */
public class AudioInputEncodingBuffer implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(AudioInputEncodingBuffer.class, LogLevel.info.level);

    public final ExecutorService executor;
    public final Object lock = new Object();
    public final CircularShortBufferWithDataTypes buffer;

    public Encoder encoder;
    public EncodedDataProcessor dataProcessor;

    public final boolean echoCancellation;
    public final short[] samples;
    public final byte[] encoded;

    public final SpeexPreprocessor preprocessor;
    public final int frameSize;

    public AudioInputEncodingBuffer(Encoder encoder, boolean echoCancellation) {
        // Holds 4 * 12000 = 48000 shorts.
        this.buffer = new CircularShortBufferWithDataTypes(4 * 12000);

        this.executor = new MySingleThreadExecutor("audioInputEncodingExecutor");

        this.echoCancellation = echoCancellation;
        this.encoder = encoder;

        // The encoder must be non-null here, and its frame size fixes the sizes of the
        // preprocessor, the sample scratch array and the encoded scratch array.
        frameSize = encoder.getFrameSize();
        preprocessor = new SpeexPreprocessor(frameSize);

        this.samples = new short[frameSize];
        // The encoder's output for one frame must fit in frameSize bytes, because this array is
        // reused for every frame.
        this.encoded = new byte[frameSize];
    }

    /**
     * Flush all from buffer to encoded channel.
     */
    public void flush() {
        int currentLength = buffer.available();
        int preferredLength = currentLength;
        // Pads up to the next multiple of frameSize. With frameSize 960 and 2000 samples
        // available, the remainder is 80, so 880 samples are added to reach 2880. With 500
        // available, the length becomes 960 and 460 samples are added. With 0 available, the
        // remainder is 0, nothing is added, and the forced encode finds no frame to encode.
        int remainder = preferredLength % frameSize;
        if (remainder == 0) {
            // leave length as is
        } else if (preferredLength > frameSize) {
            // Only lengths above one frame reach this branch. A length equal to frameSize has
            // remainder 0, and shorter lengths fall through to the else branch.
            preferredLength += (frameSize - remainder); // add as much extra to reach multiples of frameSize
        } else {
            preferredLength = frameSize;
        }

        // gap to zeroes to fill buffer
        int gap = preferredLength - currentLength;
        if (gap > 0) {
            short[] empty = new short[gap];
            // Padding is written as EMPTY, so the processor can tell filler samples from real
            // audio by the type that encode reports.
            buffer.write(empty, gap, AudioTypes.EMPTY);
            scheduleEncode(true);
        } else {
            scheduleEncode(true);
        }
    }

    public final void scheduleEncode(boolean force) {
        synchronized (lock) {
            // release shuts the executor down while holding this same lock. Checking here under
            // the lock means no task is submitted after shutdown, which would otherwise make
            // execute reject the task.
            if (executor.isShutdown()) {
                return;
            }

            executor.execute(new EncodeTask(this, force));
        }
    }

    /**
     * Runs on the executor: encodes every whole frame in the buffer and hands each to the
     * dataProcessor with the type its samples were written with. A forced run marks its last frame
     * finished.
     */
    public final void encode(boolean force) {
        synchronized (lock) {
            // Stops when fewer than frameSize samples remain, leaving a partial tail for a later
            // write or flush. It also stops once release has set the encoder to null.
            while (encoder != null && buffer.available() >= frameSize) {
                // Receives the data type of the samples read for this frame.
                RangeContainer.DataTypeWrapper type = new RangeContainer.DataTypeWrapper();
                int read = buffer.read(samples, 0, frameSize, type);
                if (echoCancellation) {
                    preprocessor.implementation.process(samples);
                }
                int length = encoder.encode(samples, encoded);
                // A frame is marked finished only on a forced run, and only when this frame has
                // drained the buffer.
                boolean finished = force && buffer.isEmpty();
                // dataProcessor is read once into a local variable, so the null check and the call
                // see the same processor.
                EncodedDataProcessor processor = dataProcessor;
                if (processor != null) {
                    // The encoded array is overwritten by the next frame, so only the first length
                    // bytes are copied out. The codec is always reported as OPUS.
                    processor.processEncoded(Arrays.copyOf(encoded, length), PbComm.AudioPacket.CodecType.OPUS, this, read, finished, type.type);
                }
            }
        }
    }

    public void write(short[] samples, int count, RangeContainer.DataType type) {
        buffer.write(samples, count, type);
        // A non-forced run encodes only whole frames, so a few samples can sit in the buffer until
        // enough arrive or flush pads them.
        scheduleEncode(false);
    }

    @Override
    public void release() {
        synchronized (lock) {
            try {
                executor.shutdown();
                // Waits at most 100 ms for queued encode tasks. If that time passes or the wait is
                // interrupted, cleanup still continues below.
                executor.awaitTermination(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                logger.severe("Unable to close executor: " + e);
            }

            preprocessor.release();
            encoder = null;
            dataProcessor = null;
        }
    }

    public interface Encoder {
        @ObjectiveCName("encode")
        int encode(short[] samples, byte[] encoded);
        int getFrameSize();
    }
}
