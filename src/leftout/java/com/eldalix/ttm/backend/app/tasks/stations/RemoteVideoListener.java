package com.eldalix.ttm.backend.app.tasks.stations;

import javax.annotation.Nonnull;

/**
 * Receives each remote video frame; frame is annotated non-null.
 */
public interface RemoteVideoListener {
  void onVideoFrame(@Nonnull Object frame);
}
