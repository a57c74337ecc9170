package com.eldalix.ttm.backend.common.audio;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;


public class AudioOutputDecoder implements ManualRelease {

    public interface Decoder {
        @ObjectiveCName("decodeWithData:pcm:")
        int decode(byte[] encoded, short[] pcm);
        int getFrameSize();
        void reset();
    }

    public Decoder decoder;
    /**
     * Scratch space for one decoded frame. The decoder must not return more than getFrameSize
     * samples.
     */
    public final short[] pcmBuffer;

    public AudioOutputDecoder(Decoder decoder) {
        this.decoder = decoder;
        this.pcmBuffer = new short[decoder.getFrameSize()];
    }

    /**
     * @param encoded input encoded data. We expect complete frames to be passed here; decoding stops
     *                at a frame whose declared length does not fit in the remaining data.
     * @param pcm output buffer for pcm data. This buffer needs to be long enough to operate without checks,
     *            possible ArrayOutOfBounds exception may be thrown.
     *
     * @return number of samples written to pcm buffer
     */
    public synchronized int decode(byte[] encoded, short[] pcm) {
        Preconditions.checkState(decoder != null, "Decoded is not set!");

        // The input is a sequence of 4-byte big-endian lengths, each followed by that many frame
        // bytes.
        ByteBuffer encodedBuffer = ByteBuffer.wrap(encoded);
        encodedBuffer.order(ByteOrder.BIG_ENDIAN);

        // This wraps the caller's array, so position counts the samples written. The clear below
        // is called through Buffer so that it links on runtimes older than Java 9.
        ShortBuffer pcmBuffer = ShortBuffer.wrap(pcm);
        // defensive programming...
        ((Buffer)pcmBuffer).clear();

        while (encodedBuffer.hasRemaining()) {
            // A trailing partial length header is ignored.
            if (encodedBuffer.remaining() < Integer.BYTES) {
                break;
            }
            // read length of frame
            int frameLength = encodedBuffer.getInt();
            // A negative or oversized length ends decoding and keeps the samples already written.
            // For example, 00 00 00 03 followed by two bytes stops there.
            if (frameLength < 0 || frameLength > encodedBuffer.remaining()) {
                break;
            }
            byte[] frame = new byte[frameLength];
            encodedBuffer.get(frame);
            int decoded = decoder.decode(frame, this.pcmBuffer);
            pcmBuffer.put(this.pcmBuffer, 0, decoded);
        }

        // number of samples written
        return pcmBuffer.position();
    }

    @Override
    public void release() {
        decoder = null;
    }
}
