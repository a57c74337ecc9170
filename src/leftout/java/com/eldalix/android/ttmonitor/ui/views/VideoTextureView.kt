/*
 * Draws WebRTC video frames into a TextureView through its own EglRenderer, which shares
 * MyApp.eglBase's context. The renderer runs only while the surface texture exists and the process
 * is in the foreground. Surface availability and process ON_START both call initRenderer, while
 * surface destruction and ON_STOP release the renderer, and the rendering flag keeps init and
 * release paired. The view follows the process lifecycle only while attached to a window, and
 * frames that arrive while not rendering are dropped.
 */
package com.eldalix.android.ttmonitor.ui.views

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.eldalix.android.ttmonitor.MyApp
import org.webrtc.EglBase
import org.webrtc.EglRenderer
import org.webrtc.GlRectDrawer
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

open class VideoTextureView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), VideoSink, LifecycleObserver {

    var mirror: Boolean = false
        set(value) {
            field = value
            eglRenderer.setMirror(value)
        }

    val eglRenderer: EglRenderer = EglRenderer("EglRenderer@VideoTextureView")
    private var rendering = false
    private var surfaceAvailable = false

    init {
        surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                // The renderer crops frames to the view's width over height; for example,
                // 1080x1920 gives 0.5625.
                if(cropToAspectRatio) eglRenderer.setLayoutAspectRatio(width.toFloat() / height)
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                eglRenderer.createEglSurface(surface)
                if(cropToAspectRatio) eglRenderer.setLayoutAspectRatio(width.toFloat() / height)
                // Set before initRenderer, which does nothing while the surface is missing.
                surfaceAvailable = true
                initRenderer()
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                surfaceAvailable = false
                if (rendering) {
                    eglRenderer.release()
                    rendering = false
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    override fun onFrame(frame: VideoFrame?) {
        if (rendering) eglRenderer.onFrame(frame)
    }

    /**
     * Read only inside the surface callbacks, after construction, so a subclass's getter override
     * takes effect.
     */
    open val cropToAspectRatio = true

    // Renders only once the surface exists and the app is in the foreground
    fun initRenderer() {
        if (!rendering && surfaceAvailable) {
            eglRenderer.init(MyApp.eglBase.eglBaseContext, EglBase.CONFIG_PLAIN, GlRectDrawer())
            rendering = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        initRenderer()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Skips the release when surface destruction has already released the renderer.
        if(rendering) {
            eglRenderer.release()
            rendering = false
        }
    }

    companion object


}
