package com.eldalix.android.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** A tone through the app's Opus wrappers: 48 kHz mono, 960-sample (20 ms) frames, as the audio path uses them. */
public class OpusCodecTest {

    @Test
    public void toneSurvivesEncodeAndDecode() {
        OpusEncoder encoder = new OpusEncoder(48000, 1, 960);
        OpusDecoder decoder = new OpusDecoder(48000, 1, 960);
        int frames = 25;
        short[] tone = new short[frames * 960];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
        }

        short[] decoded = new short[tone.length];
        byte[] packet = new byte[encoder.fSize];
        short[] pcm = new short[decoder.frameSize];
        for (int f = 0; f < frames; f++) {
            short[] frame = Arrays.copyOfRange(tone, f * 960, (f + 1) * 960);
            int bytes = encoder.encoder.a(frame, encoder.fSize, packet);
            // compressed: far fewer bytes than the 1920 bytes of one PCM frame
            assertTrue("packet bytes " + bytes, bytes > 0 && bytes < 400);
            int samples = decoder.decoder.a(Arrays.copyOf(packet, bytes), pcm, decoder.frameSize);
            assertEquals(960, samples);
            System.arraycopy(pcm, 0, decoded, f * 960, samples);
        }

        // Compare the last 10 frames with the tone at the codec's delay (searched over one frame).
        int from = 15 * 960;
        double best = 0;
        double energyIn = 0, energyOut = 0;
        for (int i = from; i < tone.length; i++) {
            energyOut += (double) decoded[i] * decoded[i];
        }
        for (int lag = 0; lag < 960; lag++) {
            double dot = 0, in = 0;
            for (int i = from; i < tone.length; i++) {
                dot += (double) tone[i - lag] * decoded[i];
                in += (double) tone[i - lag] * tone[i - lag];
            }
            double corr = dot / Math.sqrt(in * energyOut);
            if (corr > best) {
                best = corr;
                energyIn = in;
            }
        }
        assertTrue("correlation " + best, best > 0.9);
        double ratio = energyOut / energyIn;
        assertTrue("energy ratio " + ratio, ratio > 0.5 && ratio < 2);
    }
}
