package com.eldalix.ttm.backend.common.core.network.http;

import java.util.TimerTask;

/**
 * Timer task that logs one line. Throwing null raises a NullPointerException out of run().
 */
public class DownloadTask$3 extends TimerTask {
    @Override
    public void run() {
      DownloadTask.LOG.fine("Test to cancel task");
      throw null;
    }
  }
