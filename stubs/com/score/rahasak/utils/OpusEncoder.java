// Stand-in for com.score.rahasak.utils.OpusEncoder of the rahasak Opus JNI library, which no
// registry serves. Only the members com.eldalix.android.codec.OpusEncoder and
// AndroidDefaultEncoder call (under the short names they call), written from those callers;
// the encoding is done by the pure-Java Opus codec Concentus (io.github.jaredmdobson:concentus).
package com.score.rahasak.utils;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;

public class OpusEncoder {

    private io.github.jaredmdobson.concentus.OpusEncoder encoder;

    /**
     * Sets the encoder up: sample rate in Hz, channel count and the Opus application code
     * (2048 voice, 2049 audio, 2051 restricted low delay).
     */
    public void b(int sampleRate, int channels, int application) {
        try {
            encoder = new io.github.jaredmdobson.concentus.OpusEncoder(sampleRate, channels, application(application));
        } catch (OpusException e) {
            throw new OpusError(e);
        }
    }

    /**
     * Encodes one frame of frameSize samples per channel (interleaved) into output; returns the
     * number of bytes written.
     */
    public int a(short[] input, int frameSize, byte[] output) {
        try {
            return encoder.encode(input, 0, frameSize, output, 0, output.length);
        } catch (OpusException e) {
            throw new OpusError(e);
        }
    }

    private static OpusApplication application(int code) throws OpusException {
        switch (code) {
            case 2048: return OpusApplication.OPUS_APPLICATION_VOIP;
            case 2049: return OpusApplication.OPUS_APPLICATION_AUDIO;
            case 2051: return OpusApplication.OPUS_APPLICATION_RESTRICTED_LOWDELAY;
            default: throw new OpusException("Unknown Opus application " + code);
        }
    }
}
