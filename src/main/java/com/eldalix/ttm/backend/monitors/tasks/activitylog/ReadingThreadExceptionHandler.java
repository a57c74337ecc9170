package com.eldalix.ttm.backend.monitors.tasks.activitylog;

/** A reader that dies ends like a terminated upload, so the item is retried. */
public final class ReadingThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

    public final AbstractActivityLogFile logFile;

    public ReadingThreadExceptionHandler(AbstractActivityLogFile logFile) {
        this.logFile = logFile;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        AbstractActivityLogFile.logger.severe("Reading thread failed: " + e + ": " + logFile.fileName);
        logFile.finishedWithError = true;
        logFile.processing = false;
        logFile.closeReadStream();
    }
}
