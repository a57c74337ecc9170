package com.eldalix.ttm.backend.common.audio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.eldalix.ttm.backend.common.audio.AudioTypes;

import java.util.Arrays;

import org.junit.Test;

/**
 * The ring buffers the audio passes through: wrap-around, overflow, data types of read frames, the
 * fill protection of the parent's playback buffer and the sender's delay buffer.
 */
public class CircularBuffersTest {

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
    public void aWriteOverUnreadDataDropsAllOfItAndOversizedWritesAreRefused() {
        CircularShortBuffer buffer = new CircularShortBuffer(8);
        buffer.writeShorts(samples(1, 6), 6);
        buffer.writeShorts(samples(7, 3), 3);
        assertEquals(0, buffer.available());
        buffer.writeShorts(samples(20, 2), 2);
        short[] out = new short[8];
        assertEquals(2, buffer.readShorts(out, 7));
        assertArrayEquals(samples(20, 2), Arrays.copyOf(out, 2));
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
}
