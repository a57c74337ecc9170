/*
 * Captures one rendered frame. Attached to a VideoTextureView's EglRenderer, it passes the first
 * non-null bitmap to callback and then removes itself, reapplying the view's mirror flag on every
 * call.
 */
package com.eldalix.android.ttmonitor.ui.views

import android.graphics.Bitmap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.webrtc.EglRenderer

class FrameBitmapListener(
        val view: VideoTextureView,
        val callback: (bitmap: Bitmap) -> Unit
) : EglRenderer.FrameListener {

    override fun onFrame(bitmap: Bitmap?) {
        view.eglRenderer.setMirror(view.mirror)
        // A null bitmap leaves the listener registered, so it waits for the next frame.
        val bmp = bitmap ?: return
        callback.invoke(bmp)
        // The listener can't be removed from inside the renderer's own callback
        GlobalScope.async {
            view.eglRenderer.removeFrameListener(this@FrameBitmapListener)
        }
    }

}
