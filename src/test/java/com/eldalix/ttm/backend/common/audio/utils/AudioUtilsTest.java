package com.eldalix.ttm.backend.common.audio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.audio.AudioTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The ring buffers the audio passes through (wrap-around, overflow, data types of read frames, the
 * fill protection of the parent's playback buffer, the sender's delay buffer) and the volume meter.
 */
public class AudioUtilsTest {

    private static short[] samples(int from, int count) {
        short[] s = new short[count];
        for (int i = 0; i < count; i++) {
            s[i] = (short) (from + i);
        }
        return s;
    }

    @Test
    public void readsWrapAroundTheEndOfTheArrayInOrder() {
        CircularShortBuffer buffer = new CircularShortBuffer(8);
        buffer.writeShorts(samples(1, 6), 6);
        short[] out = new short[8];
        assertEquals(4, buffer.readShorts(out, 4));
        buffer.writeShorts(samples(7, 4), 4);
        assertEquals(6, buffer.available());
        // more is asked than there is
        assertEquals(6, buffer.readShorts(out, 7));
        assertArrayEquals(samples(5, 6), Arrays.copyOf(out, 6));
        assertEquals(0, buffer.readShorts(out, 7));
    }

    @Test
    public void aWriteOverUnreadDataDropsTheOldestAndOversizedWritesAreRefused() {
        CircularShortBuffer buffer = new CircularShortBuffer(8);
        buffer.writeShorts(samples(1, 6), 6);
        buffer.writeShorts(samples(7, 3), 3);
        assertEquals(7, buffer.available());
        buffer.writeShorts(samples(10, 2), 2);
        short[] out = new short[8];
        assertEquals(7, buffer.readShorts(out, 7));
        assertArrayEquals(samples(5, 7), Arrays.copyOf(out, 7));
        try {
            buffer.writeShorts(samples(0, 9), 9);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void aReadFrameTakesTheTypeOfItsEndUnlessItsStartCoversTheWholeRange() {
        CircularShortBufferWithDataTypes buffer = new CircularShortBufferWithDataTypes(32);
        short[] out = new short[8];
        RangeContainer.DataTypeWrapper type = new RangeContainer.DataTypeWrapper();

        buffer.write(samples(0, 4), 4, AudioTypes.MIN_ENCODING_BACKGROUND);
        buffer.write(samples(0, 4), 4, AudioTypes.MIN_ENCODING_HIGH_QUALITY);
        buffer.read(out, 0, 8, type);
        assertSame(AudioTypes.MIN_ENCODING_HIGH_QUALITY, type.type);

        buffer.write(samples(0, 4), 4, AudioTypes.MIN_ENCODING_HIGH_QUALITY);
        buffer.write(samples(0, 4), 4, AudioTypes.MIN_ENCODING_BACKGROUND);
        buffer.read(out, 0, 8, type);
        assertSame(AudioTypes.MIN_ENCODING_HIGH_QUALITY, type.type);

        buffer.write(samples(0, 8), 8, AudioTypes.MIN_ENCODING_BACKGROUND);
        buffer.read(out, 0, 8, type);
        assertSame(AudioTypes.MIN_ENCODING_BACKGROUND, type.type);

        // a frame read across the end of the array: the same rule over its two parts
        CircularShortBufferWithDataTypes wrapping = new CircularShortBufferWithDataTypes(12);
        wrapping.write(samples(0, 8), 8, AudioTypes.MIN_ENCODING_BACKGROUND);
        wrapping.read(out, 0, 8, type);
        wrapping.write(samples(0, 4), 4, AudioTypes.MIN_ENCODING_BACKGROUND);
        wrapping.write(samples(0, 4), 4, AudioTypes.MIN_ENCODING_HIGH_QUALITY);
        assertEquals(8, wrapping.read(out, 0, 8, type));
        assertSame(AudioTypes.MIN_ENCODING_HIGH_QUALITY, type.type);
        wrapping.write(samples(0, 4), 4, AudioTypes.MIN_ENCODING_HIGH_QUALITY);
        wrapping.write(samples(0, 4), 4, AudioTypes.MIN_ENCODING_BACKGROUND);
        assertEquals(8, wrapping.read(out, 0, 8, type));
        assertSame(AudioTypes.MIN_ENCODING_HIGH_QUALITY, type.type);
    }

    @Test
    public void typedAndUntypedBuffersRefuseTheOtherKindOfAccess() {
        CircularShortBufferWithDataTypes typed = new CircularShortBufferWithDataTypes(16);
        try {
            typed.writeShorts(samples(0, 4), 4);
            fail();
        } catch (IllegalStateException expected) {
        }
        typed.write(samples(0, 4), 4, AudioTypes.EMPTY);
        try {
            typed.readShorts(new short[4], 4);
            fail();
        } catch (IllegalStateException expected) {
        }
        CircularShortBuffer untyped = new CircularShortBuffer(16);
        try {
            untyped.write(samples(0, 4), 4, AudioTypes.EMPTY);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void protectedBufferHoldsBackUntilTheThresholdOrTheTimeoutAndClosesWhenDrained() throws Exception {
        // 1 ms threshold = 48 samples at 48 kHz, 2 ms timeout
        CircularShortAudioBufferWithProtection buffer = new CircularShortAudioBufferWithProtection(1000, 1);
        short[] out = new short[100];
        buffer.writeShorts(samples(0, 40), 40);
        buffer.lastWriteTime = System.currentTimeMillis() + 60_000;
        assertEquals(0, buffer.readShorts(out, 100));
        buffer.writeShorts(samples(40, 9), 9);
        assertEquals(49, buffer.readShorts(out, 100));
        // drained: the gate closes again
        assertEquals(0, buffer.readShorts(out, 100));
        buffer.writeShorts(samples(0, 10), 10);
        buffer.lastWriteTime = System.currentTimeMillis() + 60_000;
        assertEquals(0, buffer.readShorts(out, 100));
        // waited longer than the timeout: what there is goes out
        buffer.lastWriteTime = System.currentTimeMillis() - 10;
        assertEquals(10, buffer.readShorts(out, 100));
    }

    @Test
    public void delayBufferAlwaysKeepsItsDelayUnread() {
        // 2 ms = 96 samples held back
        CircularShortBufferWithDelay buffer = new CircularShortBufferWithDelay(200, 2);
        assertEquals(296, buffer.bufferSize);
        short[] out = new short[200];
        buffer.writeShorts(samples(0, 90), 90);
        assertEquals(0, buffer.readShorts(out, 200));
        buffer.writeShorts(samples(90, 110), 110);
        assertEquals(104, buffer.readShorts(out, 200));
        assertArrayEquals(samples(0, 104), Arrays.copyOf(out, 104));
        assertEquals(96, buffer.available());
    }

    @Test
    public void volumeIsPeakDecibelsShiftedBySensitivityOnAScaleOf37Db() {
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        AudioVolumeDataProducer producer = new AudioVolumeDataProducer(100, 1000, 0f, "test");
        // 20 log10(1000) - 49 = 11 dB
        assertEquals(11 / 37.0, producer.toNormalizedVolume(1000), 0.001);
        assertEquals(0, producer.toNormalizedVolume(0), 0);
        assertEquals(1, producer.toNormalizedVolume(32767), 0);
        // full sensitivity adds 15 dB, the correction its dB on top
        producer.sensitivity = 1;
        producer.sensitivityCorrection = 5;
        assertEquals(31 / 37.0, producer.toNormalizedVolume(1000), 0.001);
        producer.sensitivity = 0;
        producer.sensitivityCorrection = 0;
        assertEquals(0, producer.toNormalizedVolume(1000), 0);
        producer.release();
    }

    @Test
    public void volumeRisesWithTheAttackAndFallsWithTheDecayTimeAndIsTold() {
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        AudioVolumeDataProducer producer = new AudioVolumeDataProducer(100, 1000, 0f, "test");
        List<Double> told = new ArrayList<>();
        AudioVolumeDataProducer.AudioVolumeListener listener = told::add;
        producer.listeners.addListener(listener);
        // only every 15th sample is looked at: the peak of 32767 at index 15 counts, the one at 7 not
        short[] block = new short[32];
        block[7] = 1000;
        block[15] = 32767;
        producer.computeVolume(block);
        assertEquals(32767, producer.peakValue);

        producer.lastUpdateTime = System.currentTimeMillis() - 50;
        assertEquals(0.5, producer.updateVolume(), 0.05);
        producer.lastUpdateTime = System.currentTimeMillis() - 500;
        assertEquals(1, producer.updateVolume(), 0);
        producer.updatePeak(0);
        producer.lastUpdateTime = System.currentTimeMillis() - 100;
        assertEquals(0.9, producer.updateVolume(), 0.01);
        assertEquals(3, told.size());
        assertEquals(producer.currentVolume, told.get(2), 0);
        producer.listeners.removeListener(listener);
        producer.release();
    }
}
