package com.eldalix.ttm.backend.monitors.tasks.activitylog;

/**
 * SessionErrorCallback calls one of these for each video event start.
 */
public interface StartVideoEventCallback {

  public void onFailure();

  public void onSuccess();
}
