/*
 * Lets the playback side pull samples from a circular short buffer. readSamples drains audioBuffer
 * into the caller's array and returns the count it got, while getName and getOutputBuffer expose
 * the channel name and a fixed 48000-sample array. audioBuffer is public, and this class only
 * reads from it. A platform decoder is created per instance and wrapped in outputDecoder. release
 * drops that decoder reference, so outputDecoder holds null afterwards.
 */
package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.audio.utils.CircularShortAudioBufferWithProtection;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

/**
 * SimpleAudioDataOutput is simple implementation of {@link OutputAudioSource} interface.
 *
 */
public class SimpleAudioDataOutput implements OutputAudioSource, ManualRelease {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(SimpleAudioDataOutput.class, logLevel.level);
    public final String channelName;

    public final short[] outputBuffer = new short[48000];
    public final short[] buffer = new short[144000];

    public final CircularShortAudioBufferWithProtection audioBuffer = new CircularShortAudioBufferWithProtection(144000, 150); // 3 seconds

    public final AudioOutputDecoder.Decoder decoder = CommonPlatformClasses.getInstance().createDecoder();

    public final AudioOutputDecoder outputDecoder = new AudioOutputDecoder(decoder);

    public SimpleAudioDataOutput() {
        // The default name is also what getName returns.
        this("defaultChannelName");
    }

    public SimpleAudioDataOutput(String channelName) {
        this.channelName = channelName;
    }

    @Override
    public short[] getOutputBuffer() {
        return outputBuffer;
    }

    @Override
    public void onPlaybackEnd() {
    }

    @Override
    public int readSamples(short[] buffer, int samples) {
        // The count from audioBuffer is returned unchanged, and this method adds no padding or
        // waiting of its own.
        int readed = audioBuffer.readShorts(buffer, samples);

        if (logLevel.isVerbose()) logger.fine("Consume audio data " + samples + ", " + readed);
        // A shortfall is logged only when some but not all samples came back: 480 of 960 is
        // logged, but 0 of 960 stays silent.
        if (logLevel.isVerbose() && readed < samples && readed != 0)
            logger.fine("NO ENOUGH DATA! readed: " + readed + " requested: " + samples);
        return readed;
    }

    @Override
    public String getName() {
        return channelName;
    }

    @Override
    public void release() {
        // Only the decoder reference is cleared, and audioBuffer and the arrays stay as they are.
        this.outputDecoder.decoder = null;
    }
}
