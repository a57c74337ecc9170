/*
 * Shows WebRTC video frames on a TextureView by driving an EglRenderer that draws into the view's
 * SurfaceTexture. Two flags gate the renderer: surfaceAvailable follows the texture's
 * available/destroyed callbacks, and rendererInitialized records whether eglRenderer.init has run.
 * The renderer is initialized only once a surface exists, and it is released when the surface is
 * destroyed or the process lifecycle reaches ON_STOP. While attached to a window the view observes
 * the process lifecycle, so ON_START re-initializes it after a stop. Incoming frames are passed on
 * only while the renderer is initialized.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Singletons
import org.webrtc.EglBase
import org.webrtc.EglRenderer
import org.webrtc.GlRectDrawer
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

open class VideoTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), VideoSink, LifecycleObserver {

  companion object

  val eglRenderer = EglRenderer("EglRenderer@VideoTextureView")
  private var rendererInitialized = false
  private var surfaceAvailable = false

  /**
   * Subclasses override this to stop the renderer from cropping frames to the view's shape; when
   * true, a 1280x720 surface sets a layout ratio of 1280/720 = 1.78.
   */
  open val cropToAspectRatio: Boolean get() = true

  init {
    surfaceTextureListener = object : SurfaceTextureListener {

      override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        eglRenderer.createEglSurface(surface)
        if (cropToAspectRatio) {
          eglRenderer.setLayoutAspectRatio(width.toFloat() / height)
        }
        surfaceAvailable = true
        initEglRenderer()

      }

      override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        if (cropToAspectRatio) {
          eglRenderer.setLayoutAspectRatio(width.toFloat() / height)
        }
      }

      override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        surfaceAvailable = false
        if (rendererInitialized) {
          // Releasing here as well as on ON_STOP stops the renderer drawing into a destroyed
          // surface; the next available surface initializes it again.
          eglRenderer.release()
          rendererInitialized = false
        }
        return true
      }

      override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }
  }

  // The renderer can only be set up once the surface exists
  fun initEglRenderer() {
    if (!rendererInitialized && surfaceAvailable) {
      eglRenderer.init(Singletons.eglBase.eglBaseContext, EglBase.CONFIG_PLAIN, GlRectDrawer())
      rendererInitialized = true
    }
  }


  final override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    ProcessLifecycleOwner.get().lifecycle.addObserver(this)
  }

  final override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
  }

  override fun onFrame(videoFrame: VideoFrame) {
    if (rendererInitialized) {
      eglRenderer.onFrame(videoFrame)
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun onStart() {
    initEglRenderer()
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun onStop() {
    // A stop releases the renderer while surfaceAvailable stays true, so the next ON_START can
    // re-initialize on the same surface.
    if (rendererInitialized) {
      eglRenderer.release()
      rendererInitialized = false
    }
  }

  fun setMirror(mirror: Boolean) {
    eglRenderer.setMirror(mirror)
  }
}
