/*
 * Sets up an upload test. It removes any earlier "testogg" file in the "testfiles" base, then
 * opens a new OpusActivityLogFile there with event id -1.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.core.files.FileManager;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.io.File;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UploadFileTest {

    public static final Logger logger = TMLog.getLogger(UploadFileTest.class, Level.FINEST);
    public final byte[] testData = new byte[] { 0, 0, 0, 20,
                                                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    public final OpusActivityLogFile opusFile;
    /**
     * A daemon timer, so its thread does not keep the JVM running.
     */
    public final Timer timer = new Timer(true);

    public UploadFileTest() {
        File file = FileManager.getInstance().getFileForBase("testogg", "testfiles");
        // Any file left at that path from before is removed first.
        if (file.exists()) {
             file.delete();
        }

        opusFile = new OpusActivityLogFile("testogg", "testfiles", -1, true);


    }


}
