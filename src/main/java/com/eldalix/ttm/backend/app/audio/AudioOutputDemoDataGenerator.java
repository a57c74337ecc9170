/*
 * Demo output source that fills its own 48000-sample buffer with a sine tone of amplitude 15000.
 */
package com.eldalix.ttm.backend.app.audio;

import com.eldalix.ttm.backend.common.audio.OutputAudioSource;

public class AudioOutputDemoDataGenerator implements OutputAudioSource {

    public final short[] samples = new short[48000];
    public int phase = 0;

    @Override
    public short[] getOutputBuffer() {
        return samples;
    }

    @Override
    public String getName() {
        return "demoData";
    }

    @Override
    public int readSamples(short[] audio, int length) {
        for (int i = 0; i < length; i++) {
            // The phase runs from 0 to 120. For example, phase 30 gives 0.25 of a cycle, so the
            // angle is π/2 and the sample is 15000.
            double increment = ((double)phase) / 120.0;
            double r = 2*Math.PI*increment;
            // Samples are written into the buffer that getOutputBuffer returns, so length must not
            // exceed 48000.
            samples[i] = (short) (Math.round(Math.sin(r) * (double) 15000f));
            // The phase wraps to 0 after reaching 120, so each cycle spans 121 samples.
            if (++phase > 120) {
                phase = 0;
            }
        }

        return length;
    }

    @Override
    public void onPlaybackEnd() {

    }
}
