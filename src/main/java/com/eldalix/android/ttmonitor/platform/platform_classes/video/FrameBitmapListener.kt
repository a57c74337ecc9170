/*
 * Implements the WebRTC EglRenderer frame-listener callback, which receives rendered frames as
 * Bitmaps, plus a private helper that detaches a listener from a VideoTextureView's renderer.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.video

import android.graphics.Bitmap
import org.webrtc.EglRenderer

class FrameBitmapListener : EglRenderer.FrameListener {

  override fun onFrame(bitmap: Bitmap?) {
    throw NullPointerException()
  }

  private fun VideoTextureView.removeFrameListener(listener: FrameBitmapListener) {
    this.eglRenderer.removeFrameListener(listener)
  }

}
