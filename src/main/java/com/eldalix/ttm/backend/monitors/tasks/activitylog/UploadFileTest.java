package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.io.File;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manual test: removes testogg left in testfiles by an earlier run, then creates an
 * OpusActivityLogFile with that name.
 */
public class UploadFileTest {

  public static final Logger logger = TMLog.getLogger(UploadFileTest.class, Level.FINEST);

  public UploadFileTest() {
    Timer timer = new Timer(true);

    // Deleting first means any data in the file comes from this run.
    File testFile = FileManager.getInstance().getFile("testogg", "testfiles");
    if (testFile.exists()) {
      testFile.delete();
    }

    new OpusActivityLogFile("testogg", "testfiles", -1L, true);
  }
}
