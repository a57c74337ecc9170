/*
 * Collects compressed audio packets in one circular buffer, each written after a length prefix,
 * and hands the accumulated bytes to the input buffer's listener in one batch. A batch is sent
 * when enough data has built up or when the caller forces a flush. onConnectionChanged() sets the
 * byte threshold, which is lower on narrowband links. The constructor installs the listener and
 * appendPacket() calls it, both under inputBuffer.lock.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.eldalix.ttm.backend.app.audio.CompressedInputAudioBuffer;
import com.eldalix.ttm.backend.app.audio.utils.AbstractCircularBuffer;
import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.DirectConnectionStateObserver;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;

import audiohandlers.AwakeSleepingHandler;

import text.StringBuilderFactory;

public class CompressedAudioBuffersForPacket implements DirectConnectionStateObserver, ManualRelease {

    static {
        TMLog.getLogger(CompressedAudioBuffersForPacket.class, LogLevel.info.level);
    }

    /**
     * appendPacket() delivers through inputBuffer.listener, not through this field; release()
     * clears this field.
     */
    public CompressedAudioListener listener;

    public final CompressedInputAudioBuffer inputBuffer = new CompressedInputAudioBuffer();

    public interface CompressedAudioListener {
        void onAudioPacket(byte[] data, boolean isFlush, RangeContainer.DataType dataType);
    }

    public CompressedAudioBuffersForPacket() {
        AwakeSleepingHandler handler = new AwakeSleepingHandler(this);
        synchronized (inputBuffer.lock) {
            inputBuffer.listener = handler;
        }
    }

    /**
     * The flush counter advances by numReadBytes, while the buffer receives p.length bytes plus
     * the 4-byte prefix.
     */
    public void appendPacket(final byte[] p, int numReadBytes, boolean isFlush, RangeContainer.DataType dataType) {
        LogLevel logLevel = CompressedInputAudioBuffer.logLevel;
        if (logLevel.isEnabled()) {
            CompressedInputAudioBuffer.logger.fine("Append with data type: " + dataType);
        }
        inputBuffer.bytesSinceFlush += numReadBytes;
        if (logLevel.isEnabled()) {
            CompressedInputAudioBuffer.logger.finest(StringBuilderFactory.create("Audio mini packet with size: ").append(p.length)
                    .append("flush: ").append(isFlush).toString());
        }

        // Each packet is stored with its length as a 4-byte big-endian prefix.
        AbstractCircularBuffer lengthBuffer = inputBuffer.buffer;
        int length = p.length;
        // Example: a length of 300 is written as the bytes 0, 0, 1, 44.
        byte[] lengthBytes = {(byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length};
        synchronized (lengthBuffer) {
            lengthBuffer.write(lengthBytes, 4, dataType);
        }
        // This is the same buffer as lengthBuffer, so the prefix is written before the payload.
        AbstractCircularBuffer dataBuffer = inputBuffer.buffer;
        synchronized (dataBuffer) {
            dataBuffer.write(p, p.length, dataType);
        }

        int available = inputBuffer.buffer.available();
        // Flushes when more than 18432 bytes are buffered, when the counter exceeds
        // flushThreshold, or when isFlush is set, but never when the buffer is empty. Example:
        // with the narrowband threshold of 4800, packets totaling 4801 read bytes trigger a flush
        // even though far fewer than 18432 bytes are buffered.
        if ((available > 18432 || inputBuffer.bytesSinceFlush > inputBuffer.flushThreshold || isFlush) && available > 0) {
            byte[] packet = new byte[available];
            RangeContainer.DataTypeWrapper wrapper = new RangeContainer.DataTypeWrapper();
            // Reads everything available in one call. The wrapper receives the data type reported
            // by the read, and that type is passed on to the listener.
            inputBuffer.buffer.read(packet, 0, available, wrapper);
            inputBuffer.bytesSinceFlush = 0;
            if (logLevel.isEnabled()) {
                CompressedInputAudioBuffer.logger.finest("Flush packet with size: " + available);
            }
            synchronized (inputBuffer.lock) {
                if (inputBuffer.listener != null) {
                    if (logLevel.isEnabled()) {
                        CompressedInputAudioBuffer.logger.fine("audio type: " + wrapper.dataType);
                    }
                    // The listener is called while inputBuffer.lock is held.
                    inputBuffer.listener.onAudioPacket(packet, isFlush, wrapper.dataType);
                }
            }
        }
    }

    /**
     * The narrowband threshold of 4800 bytes is a tenth of the wideband threshold of 48000 bytes.
     */
    @Override
    public void onConnectionChanged(boolean narrowBand) {

        if (narrowBand) {
            inputBuffer.flushThreshold = 4800;
        } else {
            inputBuffer.flushThreshold = 48000;
        }
    }

    @Override
    public void release() {
        listener = null;
        inputBuffer.release();
    }
}
