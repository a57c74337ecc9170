package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import java.util.function.Consumer;

/**
 * Gives every sample MP3 upload listener the file name fixed at construction.
 */
public final class SampleMp3NameConsumer implements Consumer<AbstractActivityLogFile.SampleMp3UploadListener> {

  public final String fileName;

  public SampleMp3NameConsumer(String fileName) {
    this.fileName = fileName;
  }

  @Override
  public final void accept(AbstractActivityLogFile.SampleMp3UploadListener o) {
    o.onUploaded(fileName);
  }
}
