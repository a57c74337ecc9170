/*
 * Wraps a rahasak OpusDecoder whose b method gets the sample rate and channel count, and keeps the
 * frame size.
 */
package com.eldalix.android.codec;

public class OpusDecoder {

    public final int frameSize;
    public final com.score.rahasak.utils.OpusDecoder decoder;

    public OpusDecoder(int sampleRate, int channelCount, int frameSize) {
        decoder = new com.score.rahasak.utils.OpusDecoder();
        decoder.b(sampleRate, channelCount);
        this.frameSize = frameSize;
    }
}
