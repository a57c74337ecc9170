/*
 * Upload processor that only simulates the receiving side. Each chunk is logged, and two seconds
 * later the outbound side is told to release its semaphore. On completion it reports the file as
 * deleted after one second. setOutbound must come first, since the timer tasks read that field.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import java.util.Timer;
import java.util.TimerTask;

public class UploadFileTest$1 implements AbstractActivityLogFile.UploadDataProcessorInbound {
    public AbstractActivityLogFile.UploadDataProcessorOutbound outbound;

    @Override
    public void setOutbound(AbstractActivityLogFile.UploadDataProcessorOutbound outbound) {
        this.outbound = outbound;
    }

    @Override
    public void processChunk(byte[] buffer) {
        UploadFileTest.logger.fine("Processing data: " + buffer);

        // Each chunk gets a new Timer with its own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                outbound.onReleaseSemaphore();
            }
        }, 2000);
    }

    @Override
    public void onProcessingComplete() {
        UploadFileTest.logger.fine("Finished - will send confirm");

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                outbound.onFileDeleted();
            }
        }, 1000);
    }

    @Override
    public void cancel() {

    }

    @Override
    public void release() {

    }
}
