package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.upload.ActivityLogMediaType;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Stores Opus frames, each preceded by its length as a 4-byte big-endian int, the ByteBuffer
 * default order.
 */
public class OpusActivityLogFile extends AbstractActivityLogFile {
    public static final Logger logger3 = TMLog.getLogger(OpusActivityLogFile.class, LogLevel.info.level);

    public final byte[] headerBuffer = new byte[512];
    public final byte[] frameBuffer = new byte[1024];
    public final ByteBuffer headerByteBuffer = ByteBuffer.wrap(headerBuffer);

    public OpusActivityLogFile(final String fileName, final String folder, long eventId, boolean useExternal) {
        super(ActivityLogMediaType.AUDIO, fileName, folder, eventId);
    }

    @Override
    public synchronized byte[] readChunk() {
        ByteBuffer buffer = null;
        try {
            int totalBytesAvailable = readStream.available();

            // While the file is still open, reads stay 100 bytes behind the writer, so a frame
            // still being appended is not read.
            if (!finishedWriting) {
                totalBytesAvailable = totalBytesAvailable - 100;
            }

            if (totalBytesAvailable < 0) {
                return null;
            }

            buffer = ByteBuffer.wrap(frameBuffer);

            // Packs whole frames with their headers into one chunk under 1024 bytes. Example:
            // frames of 500 and 400 take 504 + 404 = 908 bytes. A third frame of 200 would reach
            // 1112, so it is left for the next call. A frame too long for such a chunk goes up alone.
            while (totalBytesAvailable > 4) {
                // mark/reset puts the header back when its frame does not fit.
                readStream.mark(5);
                readStream.read(headerBuffer, 0, 4);

                // clear() resets the position to 0, so getInt reads the 4 header bytes just read.
                headerByteBuffer.clear();
                int frameSize = headerByteBuffer.getInt();

                if ((buffer.position() > 0 && buffer.position() + frameSize + 4 >= 1024) || (!finishedWriting && frameSize + 4 > totalBytesAvailable)) {
                    readStream.reset();
                    break;
                }
                if (frameSize + 4 > buffer.capacity()) {
                    buffer = ByteBuffer.allocate(frameSize + 4);
                }

                // The frame bytes are read straight into the buffer after the header, so the
                // header and the frame stay together.
                readStream.read(buffer.array(), buffer.position() + 4, frameSize);
                buffer.put(headerBuffer, 0, 4);
                buffer.position(buffer.position() + frameSize);

                totalBytesAvailable -= (frameSize + 4);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null only when less than the reserve is available, or on an I/O error before the buffer
        // exists. An empty array means no whole frame was read.
        byte[] bytes = null;
        if (buffer != null) {
            bytes = Arrays.copyOfRange(buffer.array(), 0, buffer.position());
        }

        return bytes;
    }

    /**
     * Flushes after each frame so readChunk can see it. Write failures are only logged.
     */
    @Override
    public void writeData(final byte[] opusFrame) {
        Preconditions.checkState(!finishedWriting, "Cannot append data to already finished file.");

        ByteBuffer frameSize = ByteBuffer.allocate(4);
        frameSize.putInt(opusFrame.length);

        try {
            writeStream.write(frameSize.array());
            writeStream.write(opusFrame);
            writeStream.flush();
        } catch (IOException e) {
            logger3.severe("Cannot write data to " + writeStream);
        }
    }
}
