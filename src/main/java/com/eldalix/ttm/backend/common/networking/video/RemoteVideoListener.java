/*
 * Callback receiving each frame of a remote video as an untyped, non-null object.
 */
package com.eldalix.ttm.backend.common.networking.video;

import javax.annotation.Nonnull;

public interface RemoteVideoListener {
  void onVideoFrame(@Nonnull Object frame);
}
