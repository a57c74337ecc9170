package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stub processor: it sends nothing. It acknowledges each chunk after 2000 ms and the finish after
 * 1000 ms.
 */
class UploadFileTest$1 implements AbstractActivityLogFile.UploadDataProcessorInbound {

  public AbstractActivityLogFile.UploadDataProcessorOutbound outbound;

  @Override
  public final void start(AbstractActivityLogFile.UploadDataProcessorOutbound outbound) {
    this.outbound = outbound;
  }

  @Override
  public final void processChunk(byte[] chunk) {
    UploadFileTest.logger.fine("Processing data: " + chunk);

    // Each call starts a new Timer with its own thread.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public final void run() {
        outbound.onReleased();
        timer.cancel();
      }
    }, 2000L);
  }

  @Override
  public final void finish() {
    UploadFileTest.logger.fine("Finished - will send confirm");

    final Timer timer = new Timer();
    // The finish is confirmed with onDeleted, the same signal a finished real upload gives.
    timer.schedule(new TimerTask() {
      @Override
      public final void run() {
        outbound.onDeleted();
        timer.cancel();
      }
    }, 1000L);
  }

  @Override
  public final void release() {
  }

  @Override
  public final void cancel() {
  }
}
