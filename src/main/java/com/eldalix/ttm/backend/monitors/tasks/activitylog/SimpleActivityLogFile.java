package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.monitors.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.upload.ActivityLogMediaType;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Activity log file that writes and reads raw bytes unchanged, with no encoding.
 */
public class SimpleActivityLogFile extends AbstractActivityLogFile {

  public static final Logger logger = TMLog.getLogger(AbstractActivityLogFile.class, LogLevel.DEFAULT.level);

  public SimpleActivityLogFile(ActivityLogMediaType type, String fileName, Long uniqueId, boolean videoRecording) {
    super(type, fileName, "activityLog", uniqueId);
    new ActivityLogEventDao();
  }

  @Override
  public final void writeData(byte[] data) {
    // Per the message, appending after finishedWriting is set is meant to fail here.
    Preconditions.checkState(!finishedWriting, "Cannot append data to already finished file.");
    try {
      writeStream.write(data);
    }
    catch (IOException e) {
      // A failed write is only logged. The data is lost and the caller is not told.
      logger.severe("Cannot write data to " + writeStream);
    }
  }

  @Override
  public final byte[] readChunk() {
    try {
      // Chunks are capped at 100000 bytes. For example, 250000 available bytes come back as
      // 100000, 100000 and 50000. With 0 available the array is empty and null is returned.
      byte[] chunk = ByteBuffer.allocate(Math.min(100000, readStream.available())).array();
      int bytesRead = readStream.read(chunk);
      if (bytesRead > 0) {
        return Arrays.copyOf(chunk, bytesRead);
      }
    }
    catch (IOException e) {
      // An IOException also returns null, the same as having no data.
      e.printStackTrace();
    }
    return null;
  }
}
