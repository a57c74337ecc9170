/*
 * Shows WebRTC video that can be zoomed and panned by changing the TextureView's transform matrix,
 * instead of letting the renderer crop. Setting frameAspectRatio sizes the content to the frame's
 * proportions and resets the matrix to a centered view that covers the screen. zoomTo scales about
 * a focus point within minScale and 4, and translateContent pans while clamping the translation so
 * content edges do not pull inside the view. Touch events go to a gesture detector for tap, double
 * tap, scroll and fling, and to a scale detector for pinch. Double tap and fling start
 * ValueAnimators that call zoomTo or translateContent on every frame, and each animator cancels
 * the other before starting.
 */
package com.eldalix.android.ttmonitor.ui.views

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.animation.DecelerateInterpolator
import androidx.core.view.GestureDetectorCompat

class ZoomableVideoTextureView(context: Context, attrs: AttributeSet?) : VideoTextureView(context, attrs) {
    val transformMatrix = Matrix()
    private val gestureDetector = GestureDetectorCompat(context, GestureListener())
    private val scaleDetector = ScaleGestureDetector(context, ScaleListener())
    /**
     * Scratch array that translateContent reads the matrix into.
     */
    private var matrixValues = FloatArray(9)
    /**
     * How far the scaled content exceeds the view on each axis, negative when the content is
     * smaller; translation is kept between minus overflow and zero.
     */
    private var overflowX = 0f
    private var overflowY = 0f
    private var contentWidth = 0f
    private var contentHeight = 0f
    /**
     * Scale at which the whole frame fits inside the view; scale 1 means the frame covers the
     * view.
     */
    private var minScale = 1f
    private var scale = 1f
    private var viewAspectRatio = -1f
    var frameAspectRatio = 1f
        set(value) {
            // Unchanged values, and values set before the view has a size, are not stored.
            if(value != field && width != 0 && height != 0) {
                field = value
                if (viewAspectRatio < 0) viewAspectRatio = width.toFloat() / height
                val newScale: Float
                // Example: a 1080x1920 view (0.5625) with a 16:9 frame (1.778) gives content of
                // 3413x1920 and a minScale of 0.316, so fully zoomed out the frame is 1080 wide.
                if (frameAspectRatio > viewAspectRatio) {
                    contentWidth = height * frameAspectRatio
                    contentHeight = height.toFloat()
                    newScale = viewAspectRatio / frameAspectRatio
                } else {
                    contentHeight = width / frameAspectRatio
                    contentWidth = width.toFloat()
                    newScale = frameAspectRatio / viewAspectRatio
                }
                minScale = newScale
                // Offsets that center the content; in the example these are 1166.7 on x and 0 on
                // y.
                val translateX = contentWidth / 2f - width / 2f
                val translateY = contentHeight / 2f - height / 2f
                // After the reset, zoomTo stretches the view-filling texture to frame proportions.
                // The scale is reset with the matrix, so its factor is relative to the reset matrix.
                transformMatrix.reset()
                scale = 1f
                zoomTo(1f, 0f, 0f, true)
                translateContent(translateX, translateY)
            }
        }

    override val cropToAspectRatio: Boolean
        get() = false

    fun zoomTo(scale: Float, focusX: Float, focusY: Float, adjustAspectRatio: Boolean) {
        val previousScale = this.scale
        this.scale = when {
            scale > 4f -> 4f
            scale < minScale -> minScale
            else -> scale
        }
        overflowX = contentWidth * this.scale - width
        overflowY = contentHeight * this.scale - height
        // The matrix is scaled relative to its current state, so only the ratio of new to old
        // scale is applied; asking for 6 from 2 clamps to 4 and scales by 2.
        val zoomFactor = this.scale / previousScale
        val scaleX: Float
        val scaleY: Float
        // Only the reset path stretches one axis, by the frame aspect ratio over the view aspect
        // ratio (3.16 in the example), to undo the frame arriving stretched to the view's shape.
        if(adjustAspectRatio) {
            if (frameAspectRatio > viewAspectRatio) {
                scaleX = zoomFactor * frameAspectRatio / viewAspectRatio
                scaleY = zoomFactor
            } else {
                scaleY = zoomFactor * viewAspectRatio / frameAspectRatio
                scaleX = zoomFactor
            }
        } else {
            scaleX = zoomFactor
            scaleY = zoomFactor
        }
        // Before layout, only the scale field changes.
        if (width > 0 && height > 0) {
            transformMatrix.postScale(scaleX, scaleY, focusX, focusY)
            // Zooming out can leave edges inside the view, so a zero pan reapplies the clamping.
            if (zoomFactor < 1f) translateContent(0f, 0f)
        }
        setTransform(transformMatrix)
        invalidate()
    }

    fun translateContent(distanceX: Float, distanceY: Float) {
        if(scale < minScale) return
        transformMatrix.getValues(matrixValues)
        val translateX = matrixValues[Matrix.MTRANS_X]
        val translateY = matrixValues[Matrix.MTRANS_Y]
        // Scroll distances are the previous position minus the current one, so they are negated to
        // follow the finger.
        val diffX = -distanceX
        val diffY = -distanceY
        var dx = diffX
        var dy = diffY
        if(translateY + diffY > 0f) {
            dy = -translateY
        } else if(translateY + diffY < -overflowY) {
            dy = -(overflowY + translateY)
        }
        if(translateX + diffX > 0f) {
            dx = -translateX
        } else if(translateX + diffX < -overflowX) {
            dx = -(overflowX + translateX)
        }
        // Content smaller than the view stays centered on the short axis
        if(scale < 1f) {
            if(frameAspectRatio > viewAspectRatio) {
                // This pins the translation at minus half the overflow; at minScale in the
                // example, overflowY is -1313, giving an offset of 656.5.
                dy = -(overflowY / 2 + translateY)
            } else {
                dx = -(overflowX / 2 + translateX)
            }
        }
        transformMatrix.postTranslate(dx, dy)
        setTransform(transformMatrix)
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val pointerHandled = gestureDetector.onTouchEvent(event)
        val scaleHandled = scaleDetector.onTouchEvent(event)
        // Both detectors see every event, since each is called before the results are combined.
        return pointerHandled || scaleHandled || super.onTouchEvent(event)
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            performClick()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Above cover scale, a double tap returns to 1 about the view's center; otherwise it
            // zooms to 4 about the tap point.
            if(scale > 1f) {
                zoomAnimator.startZoom(scale, 1f, width / 2f, height / 2f)
            } else {
                zoomAnimator.startZoom(scale, 4f, e.x, e.y)
            }
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            val flingAnimator = flingAnimator
            val zoomAnimator = zoomAnimator
            if (zoomAnimator.isRunning) zoomAnimator.cancel()
            if (flingAnimator.isRunning) flingAnimator.cancel()
            flingAnimator.velocityX = velocityX
            flingAnimator.velocityY = velocityY
            flingAnimator.start()
            return true
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            translateContent(distanceX, distanceY)
            return true
        }

    }

    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleFactor is the change since the previous scale event, so it is multiplied into
            // the current scale.
            zoomTo(detector.scaleFactor * scale, detector.focusX, detector.focusY, false)
            return true
        }
    }

    inner class ZoomAnimator : ValueAnimator() {
        private var startScale = 1f
        private var scaleDelta = 1f
        private var focusX = 0f
        private var focusY = 0f

        init {
            setFloatValues(0f, 1f)
            interpolator = DecelerateInterpolator()
            duration = 500
            addUpdateListener {
                val value = it.animatedValue as Float
                // zoomTo receives the absolute scale for each frame and applies only the change
                // since the last frame, with the focus point fixed.
                zoomTo(startScale + scaleDelta * value, focusX, focusY, false)
            }
        }

        fun startZoom(startScale: Float, endScale: Float, focusX: Float, focusY: Float) {
            if (isRunning) cancel()
            if (flingAnimator.isRunning) flingAnimator.cancel()
            this.startScale = startScale
            scaleDelta = endScale - startScale
            this.focusX = focusX
            this.focusY = focusY
            start()
        }
    }

    inner class FlingAnimator : ValueAnimator() {
        var velocityX = 0f
        var velocityY = 0f

        init {
            setFloatValues(1f, 0f)
            interpolator = DecelerateInterpolator()
            duration = 500
            addUpdateListener {
                val value = it.animatedValue as Float
                // The value falls from 1 to 0, so each frame pans by a decaying 1% of the fling
                // velocity; 2000 px/s moves 20 px at first. The arguments are negated because
                // translateContent negates them again, and panning is skipped at minScale.
                if (scale > minScale) translateContent(-value * velocityX * 0.01f, -value * velocityY * 0.01f)
            }
        }
    }

    /**
     * The listeners read these only when events fire, after construction has finished.
     */
    val zoomAnimator = ZoomAnimator()
    val flingAnimator = FlingAnimator()

}
