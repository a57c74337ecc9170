/*
 * Activity log file that moves raw bytes without any framing. readNextChunk returns what the input
 * stream has ready, up to 100000 bytes, and writeChunk appends data to the output stream. The
 * streams and the closed flag come from AbstractActivityLogFile.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.app.tasks.activitylog.upload.ActivityLogMediaType;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.logging.Logger;

public class SimpleActivityLogFile extends AbstractActivityLogFile {
    /**
     * Logs under the base class's name at info level.
     */
    public final static Logger logger2 = TMLog.getLogger(AbstractActivityLogFile.class, LogLevel.info.level);

    public SimpleActivityLogFile(final ActivityLogMediaType mediaType, final String fileName, final String folder, long eventId, boolean useExternal) {
        super(mediaType, fileName, folder, eventId);
        new ActivityLogEventDao();
    }

    @Override
    public byte[] readNextChunk() {
        try {
            int totalBytesAvailable = inputStream.available();
            // The chunk size is the smaller of 100000 and the bytes available now. For example,
            // 250000 available gives 100000 and 300 gives 300. With nothing available the buffer
            // is empty.
            ByteBuffer buffer = ByteBuffer.allocate(Math.min(100000, totalBytesAvailable));
            int bytesRead = inputStream.read(buffer.array());

            // Only the bytes actually read are copied out. Null is returned when nothing was read
            // or when an IOException was printed.
            if (bytesRead > 0) {
                return Arrays.copyOf(buffer.array(), bytesRead);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void writeChunk(byte[] data) {
        // Writing after the file is closed throws IllegalStateException. Write failures are only
        // logged.
        Preconditions.checkState(!closed, "Cannot append data to already finished file.");

        try {
            outputStream.write(data);
        } catch (IOException e) {
            logger2.severe("Cannot write data to " + outputStream);
        }
    }
}
