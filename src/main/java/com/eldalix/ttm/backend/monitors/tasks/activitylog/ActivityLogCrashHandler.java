package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;

/**
 * Uncaught-exception handler for a thread that works on activityLogFile. It marks the file as
 * failed, stops reading and processing, closes the read stream, and reports the stack trace to
 * Crashlytics.
 */
public final class ActivityLogCrashHandler implements Thread.UncaughtExceptionHandler {

  public final AbstractActivityLogFile activityLogFile;

  public ActivityLogCrashHandler(AbstractActivityLogFile activityLogFile) {
    this.activityLogFile = activityLogFile;
  }

  @Override
  public final void uncaughtException(Thread t, Throwable error) {
    AbstractActivityLogFile file = activityLogFile;
    // The flags are set before the stream is closed, so code that checks them sees the file as
    // stopped with an error.
    file.reading = false;
    file.processing = false;
    file.finishedWithError = true;
    file.closeReadStream();
    String stackTrace = Throwables.getStackTraceAsString(error);
    AbstractActivityLogFile.logger.severe("ActivityLogFile reading thread crashed: " + error + " - " + error.getMessage() + ": " + stackTrace);
    CrashlyticsLogger.logException(
        new CrashlyticsException(
            "ActivityLogFile thread crashed",
            "threads",
            ImmutableMap.of(
                "exception",
                stackTrace
            )
        )
    );
  }
}
