/*
 * Wraps a rahasak OpusEncoder. The constructor creates it, calls its b method with the sample
 * rate, the channel count and 2048, and stores frameSize in fSize.
 */
package com.eldalix.android.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OpusEncoder {

    public final int fSize;
    public com.score.rahasak.utils.OpusEncoder encoder;

    public OpusEncoder(int sampleRate, int channelCount, int frameSize) {
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        encoder = new com.score.rahasak.utils.OpusEncoder();
        fSize = frameSize;
        short[] sigs = new short[frameSize];
        byte[] encoded = new byte[frameSize];
        encoder.b(sampleRate, channelCount, 2048);
    }

}
