package androidx.camera.core.impl

import org.webrtc.SurfaceTextureHelper

/**
 * The camera's background work by kind. Kind 21 releases the texture helper of a stopped
 * capture (its thread and texture), off the caller's thread.
 */
class TextureHelperDisposer(private val kind: Int, private val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            else -> (target as SurfaceTextureHelper?)?.dispose()
        }
    }
}
