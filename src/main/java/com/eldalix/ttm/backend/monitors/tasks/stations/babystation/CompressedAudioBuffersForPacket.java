/*
 * Packs compressed audio mini packets into larger packets. Each appended packet, with a 4-byte
 * length prefix, is written into the circular buffer of a CompressedInputAudioBuffer. Once enough
 * bytes or samples have gathered, or a flush is asked for, everything buffered is read out as one
 * packet and passed to that buffer's listener while its lock is held. The connection type given to
 * onConnectionChanged sets the sample threshold.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.audio.CompressedInputAudioBuffer;
import com.eldalix.ttm.backend.common.audio.utils.CircularByteBuffer;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.DirectConnectionStateObserver;

public class CompressedAudioBuffersForPacket implements DirectConnectionStateObserver, ManualRelease {

    /**
     * Its lock guards the listener, while the circular buffer, pendingBytes and sampleRate are
     * used here without it.
     */
    public final CompressedInputAudioBuffer audioBuffer = new CompressedInputAudioBuffer();
    public CompressedAudioListener listener;

    static {
        TMLog.getLogger(CompressedAudioBuffersForPacket.class, LogLevel.DEFAULT.level);
    }

    public interface CompressedAudioListener {
        void onAudioPacket(byte[] data, boolean flush, RangeContainer.DataType dataType);
    }

    /**
     * Installs the buffer's listener under the buffer's own lock, the same lock appendAudioPacket
     * holds when it calls that listener.
     */
    public CompressedAudioBuffersForPacket() {
        BabyStationCallbackAdapter audioListener = new BabyStationCallbackAdapter(10, this);
        synchronized (this.audioBuffer.lock) {
            this.audioBuffer.listener = audioListener;
        }
    }

    /**
     * The sampleRate field serves as the pending-sample threshold for a flush: 2400 on a
     * low-latency connection, 48000 otherwise. For example, with 960-sample packets a low-latency
     * link flushes on the third packet, since 2880 is greater than 2400.
     */
    @Override
    public final void onConnectionChanged(boolean lowLatency) {
        CompressedInputAudioBuffer compressedInputAudioBuffer = this.audioBuffer;
        if (lowLatency) {
            compressedInputAudioBuffer.sampleRate = 2400;
        } else {
            compressedInputAudioBuffer.sampleRate = 48000;
        }
    }

    /**
     * A direct connection carries audio with low latency.
     */
    public final void onDirectConnectionChanged(boolean isDirectConnectionUsed) {
        onConnectionChanged(isDirectConnectionUsed);
    }

    public final void appendAudioPacket(int sampleCount, RangeContainer.DataType dataType, boolean flush, byte[] data) {
        CompressedInputAudioBuffer compressedInputAudioBuffer = this.audioBuffer;
        LogLevel level = CompressedInputAudioBuffer.logLevel;
        if (level.isEnabled()) {
            CompressedInputAudioBuffer.logger.fine("Append with data type: " + dataType);
        }
        // Sample counts add up here until the next flush resets them to zero.
        compressedInputAudioBuffer.pendingBytes += sampleCount;
        if (level.isEnabled()) {
            CompressedInputAudioBuffer.logger.finest("Audio mini packet with size: " + data.length + "flush: " + flush);
        }
        CircularByteBuffer circularBuffer = compressedInputAudioBuffer.buffer;
        int length = data.length;
        // Big-endian length prefix written before the packet itself
        circularBuffer.write(new byte[]{(byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length},
                4, dataType);
        // The payload follows its prefix; for example, a 300-byte packet is written as 0, 0, 1, 44
        // and then the 300 data bytes, so the packets can be split apart again.
        compressedInputAudioBuffer.buffer.write(data, data.length, dataType);
        int available = compressedInputAudioBuffer.buffer.available();
        // Flushes when more than 18432 bytes are waiting, when more than sampleRate samples are
        // pending, or when the caller asks; the available > 0 check keeps an empty read from being
        // sent.
        if ((available > 18432 || compressedInputAudioBuffer.pendingBytes > compressedInputAudioBuffer.sampleRate || flush) && available > 0) {
            // A flush takes every buffered byte, and the wrapper reports the data type of what was
            // read.
            byte[] packet = new byte[available];
            RangeContainer.DataTypeWrapper wrapper = new RangeContainer.DataTypeWrapper();
            compressedInputAudioBuffer.buffer.read(packet, 0, available, wrapper);
            compressedInputAudioBuffer.pendingBytes = 0;
            if (level.isEnabled()) {
                CompressedInputAudioBuffer.logger.finest("Flush packet with size: " + available);
            }
            // The listener is checked and called under the lock, so it cannot be swapped between
            // the check and the call.
            synchronized (compressedInputAudioBuffer.lock) {
                if (compressedInputAudioBuffer.listener != null) {
                    if (level.isEnabled()) {
                        CompressedInputAudioBuffer.logger.fine("audio type: " + wrapper.type);
                    }
                    compressedInputAudioBuffer.listener.onData(packet, flush, wrapper.type);
                }
            }
        }
    }

    /**
     * Drops the listener field and releases the buffer; the buffer's own listener is not cleared
     * here.
     */
    @Override
    public final void release() {
        this.listener = null;
        this.audioBuffer.release();
    }
}
