// Stand-in for com.score.rahasak.utils.OpusDecoder of the rahasak Opus JNI library, which no
// registry serves. Only the members com.eldalix.android.codec.OpusDecoder and
// AndroidDefaultDecoder call (under the short names they call), written from those callers;
// the decoding is done by the pure-Java Opus codec Concentus (io.github.jaredmdobson:concentus).
package com.score.rahasak.utils;

import io.github.jaredmdobson.concentus.OpusException;

public class OpusDecoder {

    private io.github.jaredmdobson.concentus.OpusDecoder decoder;

    /** Sets the decoder up: sample rate in Hz and channel count. */
    public void b(int sampleRate, int channels) {
        try {
            decoder = new io.github.jaredmdobson.concentus.OpusDecoder(sampleRate, channels);
        } catch (OpusException e) {
            throw new OpusError(e);
        }
    }

    /**
     * Decodes one Opus packet into output, at most frameSize samples per channel (interleaved);
     * returns the number of samples per channel written. An empty or missing packet is a lost
     * one and is concealed.
     */
    public int a(byte[] input, short[] output, int frameSize) {
        try {
            return decoder.decode(input, 0, input == null ? 0 : input.length, output, 0, frameSize, false);
        } catch (OpusException e) {
            throw new OpusError(e);
        }
    }

    /** Resets the decoder state, as between two unrelated streams. */
    public void c() {
        decoder.resetState();
    }
}
