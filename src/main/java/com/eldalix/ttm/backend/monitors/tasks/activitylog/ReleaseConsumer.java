package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import java.util.function.Consumer;

/**
 * Calls release() on each upload processor it is applied to.
 */
public final class ReleaseConsumer implements Consumer<AbstractActivityLogFile.UploadDataProcessorInbound> {
  @Override
  public final void accept(AbstractActivityLogFile.UploadDataProcessorInbound o) {
    o.release();
  }
}
