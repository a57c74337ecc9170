/*
 * Adds pinch zoom, drag, fling and double-tap zoom to a video texture by keeping its own Matrix
 * and handing it to setTransform. setFrameAspectRatio, fed from onFrame for WebRTC frames or by a
 * player view, sizes the content to cover the view at scale 1, computes fitScale, resets the
 * matrix and applies the default scale for the scaling mode. Touch events go to a gesture detector
 * and a scale detector whose listeners call applyScale, which clamps the scale and recomputes
 * scroll limits, and translateWithinBounds, which keeps the translation inside those limits.
 * Double taps and flings run 500 ms animators that report to a ZoomUpdateListener.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.video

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
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import com.eldalix.ttm.backend.common.tasks.stations.VideoScaling
import org.webrtc.VideoFrame

class ZoomableVideoTextureView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null
) : VideoTextureView(context, attrs) {

  companion object {
    private const val ZOOM_ENABLED_DEFAULT = true
  }

  private var currentScale = 1.0f
  /**
   * Scale at which the whole frame fits inside the view; for a 2.0 frame in a square view it is
   * 0.5.
   */
  private var fitScale = 1.0f
  /**
   * Overflow of the scaled content past the view on each axis; translation is kept between its
   * negation and 0, and it goes negative when the content is smaller than the view.
   */
  private var maxScrollX = 0.0f

  private var maxScrollY = 0.0f

  var contentWidth = 0.0f
    internal set

  var contentHeight = 0.0f
    internal set

  var alignToTop = false
    set(value) {
      // Re-clamping with zero distance applies the new alignment to the current position at once.
      field = value
      translateWithinBounds(0.0f, 0.0f)
    }

  private val transformMatrix = Matrix()

  private val matrixValues = FloatArray(9)

  /**
   * Read off the main thread in setFrameAspectRatio's first check, while in this class it is
   * written only on the main thread.
   */
  @Volatile
  private var frameAspectRatio = 1.0f

  /**
   * Negative until the first ratio is applied; after that this class computes it once and does not
   * refresh it on resize.
   */
  internal var viewAspectRatio = -1.0f

  var scaling = VideoScaling.SCALE_TO_FILL

  private val gestureDetector =
    GestureDetectorCompat(context, GestureListener())

  private val scaleDetector =
    ScaleGestureDetector(context, ScaleListener())

  private val zoomAnimator = ZoomAnimator()

  private val flingAnimator = FlingAnimator()

  private val defaultScale: Float
    get() {
      return when (scaling) {
        VideoScaling.SCALE_TO_FIT -> fitScale
        VideoScaling.SCALE_TO_FILL -> {
          // Example for fill: a 1.78 frame in a 1.5 view gives 1.0, filling the view and cropping;
          // a 1.78 frame in a 0.56 view gives fitScale; a ratio of exactly 1 always takes
          // fitScale.
          if ((frameAspectRatio > 1.0f && viewAspectRatio > 1.0f) ||
            (frameAspectRatio < 1.0f && viewAspectRatio < 1.0f)
          ) 1.0f /* view and frame are in the same orientation -> use full size */ else fitScale
        }
        VideoScaling.AUTOMATIC -> 1.0f
      }
    }

  var zoomEnabled = ZOOM_ENABLED_DEFAULT

  /** Until a frame arrives the view is cleared to its background colour. */
  var flashOnNoFrame = false

  init {
    // Reads the zoomable attribute, and recycles the typed array even if reading throws.
    context.theme.obtainStyledAttributes(attrs, R.styleable.ZoomableVideoTextureView, 0, 0).apply {
      try {
        zoomEnabled = getBoolean(R.styleable.ZoomableVideoTextureView_zoomable, ZOOM_ENABLED_DEFAULT)
      } finally {
        recycle()
      }
    }
  }

  override val cropToAspectRatio: Boolean get() = false

  override fun onFrame(videoFrame: VideoFrame) {
    // Rotated sizes give the displayed shape; a 640x480 frame rotated 90 degrees gives 0.75.
    setFrameAspectRatio(videoFrame.rotatedWidth.toFloat() / videoFrame.rotatedHeight)
    super.onFrame(videoFrame)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    // With zoom off nothing is consumed, so taps don't reach performClick through the gesture
    // detector either.
    if (!zoomEnabled) return false

    var processed = gestureDetector.onTouchEvent(event)
    // The scale detector is called first in the expression, so it sees every event even when the
    // gesture detector has already consumed it.
    processed = scaleDetector.onTouchEvent(event) || processed
    processed = processed || super.onTouchEvent(event)
    return processed
  }

  internal fun setFrameAspectRatio(aspectRatio: Float) {
    // A ratio arriving before layout is dropped without updating frameAspectRatio, so a later
    // frame retries; the checks are repeated on the main thread because the state may change
    // before the block runs.
    if (aspectRatio != frameAspectRatio && (width != 0 && height != 0)) {
      // All state and setTransform are handled on the main thread, and this is also reached from onFrame.
      PlatformThreading.runOnMainThread {
        if (aspectRatio == frameAspectRatio || width == 0 || height == 0) return@runOnMainThread
        frameAspectRatio = aspectRatio
        if (viewAspectRatio < 0f) {
          viewAspectRatio = width.toFloat() / height.toFloat()
        }

        when {
          // Content covers the view at scale 1: a 1000x1000 view with a 2.0 frame gives 2000x1000
          // and fitScale 0.5; with a 0.5 frame it gives 1000x2000 and fitScale 0.5.
          frameAspectRatio > viewAspectRatio -> {
            contentWidth = height * frameAspectRatio
            contentHeight = height.toFloat()

            fitScale = viewAspectRatio / frameAspectRatio
          }
          else -> {
            contentWidth = width.toFloat()
            contentHeight = width.toFloat() / frameAspectRatio
            fitScale = frameAspectRatio / viewAspectRatio
          }
        }

        // Half the overflow, which translateWithinBounds negates; content 2000 wide in a 1000-wide
        // view is shifted by -500, so it is centred.
        val defaultTranslateX = contentWidth / 2.0f - width / 2.0f
        val defaultTranslateY = contentHeight / 2.0f - height / 2.0f

        transformMatrix.reset()

        // Resetting the scale together with the matrix makes applyScale's delta relative to the
        // identity transform.
        currentScale = 1.0f
        applyScale(defaultScale, 0.0f, 0.0f, true)

        translateWithinBounds(defaultTranslateX, defaultTranslateY)
      }
    }
  }

  internal fun applyScale(scale: Float, focusX: Float, focusY: Float, keepAspectRatio: Boolean) {
    val previousScale = currentScale

    currentScale = scale

    // Clamps the scale to fitScale..4; pinching to 0.3 with fitScale 0.5 yields 0.5.
    if (scale > 4.0f) {
      currentScale = 4.0f
    } else if (scale < fitScale) {
      currentScale = fitScale
    }

    maxScrollX = contentWidth * currentScale - width
    maxScrollY = contentHeight * currentScale - height

    val deltaScale = currentScale / previousScale

    val (scaleX, scaleY) =
      if (keepAspectRatio) {
        // The identity matrix stretches the frame over the view, so keepAspectRatio adds the ratio
        // correction: a 2.0 frame, a 1.0 view and scale 0.5 give x 1.0 and y 0.5, a 1000x500
        // image.
        if (frameAspectRatio > viewAspectRatio) deltaScale * frameAspectRatio / viewAspectRatio to deltaScale
        else deltaScale to deltaScale * viewAspectRatio / frameAspectRatio
      } else deltaScale to deltaScale

    val matrix = transformMatrix
    // Before layout the matrix is pushed unchanged, though currentScale already holds the new
    // value.
    if (width <= 0 || height <= 0) {
      setTransform(matrix)
      invalidate()
      return
    }

    matrix.postScale(scaleX, scaleY, focusX, focusY)

    // After zooming out, the old translation may leave a gap at an edge, so it is re-clamped.
    if (deltaScale < 1.0f) {
      translateWithinBounds(0.0f, 0.0f)
    }

    setTransform(matrix)

    invalidate()
  }

  fun translateWithinBounds(distanceX: Float, distanceY: Float) {
    if (currentScale < fitScale) return

    val matrix = transformMatrix

    matrix.getValues(matrixValues)

    val translateX = matrixValues[Matrix.MTRANS_X]
    val translateY = matrixValues[Matrix.MTRANS_Y]

    // Scroll distances run from the new position back to the old one, so negating them makes the
    // content follow the finger.
    var deltaX = -distanceX
    var deltaY = -distanceY

    // Translation stays in -maxScroll..0, so no content edge moves inside the view.
    if (translateY + deltaY > 0) {
      deltaY = -translateY
    } else if (translateY + deltaY < -maxScrollY) {
      deltaY = -maxScrollY - translateY
    }

    if (translateX + deltaX > 0) {
      deltaX = -translateX
    } else if (translateX + deltaX < -maxScrollX) {
      deltaX = -maxScrollX - translateX
    }

    // Below full size the content is centred (or aligned to the top) on the shorter axis
    if (currentScale < 1) {
      if (frameAspectRatio > viewAspectRatio) {
        // With maxScrollY -500 the offset is -250, giving translateY 250 and a vertically centred
        // image; with alignToTop the offset becomes 0.
        val offset = (maxScrollY / 2).takeUnless { alignToTop } ?: 0.0f
        deltaY = -(translateY + offset)
      } else {
        // Horizontal placement is always centred; alignToTop has no effect on this axis.
        val offset = maxScrollX / 2
        deltaX = -(translateX + offset)
      }
    }

    matrix.postTranslate(deltaX, deltaY)
    setTransform(matrix)

    invalidate()
  }

  inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
    /**
     * A confirmed single tap, one that is not part of a double tap, becomes a click for the
     * listener set through ZoomablePlayerView.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
      performClick()
      return true
    }

    override fun onScroll(
      e1: MotionEvent?,
      e2: MotionEvent,
      distanceX: Float,
      distanceY: Float
    ): Boolean {
      translateWithinBounds(distanceX, distanceY)

      return true
    }

    override fun onFling(
      e1: MotionEvent?,
      e2: MotionEvent,
      velocityX: Float,
      velocityY: Float
    ): Boolean {
      val animator = flingAnimator

      // Only one animator should move the matrix at a time, so a running zoom is stopped first.
      if (zoomAnimator.isRunning) zoomAnimator.cancel()
      if (animator.isRunning) animator.cancel()

      animator.velocityX = velocityX
      animator.velocityY = velocityY
      animator.start()

      return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
      // A double tap toggles: when zoomed past the default it animates back around the view
      // centre, otherwise to 2x around the tap point.
      if (currentScale > defaultScale) {
        zoomAnimator.animateZoom(
          currentScale,
          defaultScale,
          width / 2.0f,
          height / 2.0f
        )
      } else {
        zoomAnimator.animateZoom(
          currentScale,
          2.0f,
          e.x,
          e.y
        )
      }
      return true
    }
  }

  inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
      // scaleFactor is relative to the previous event, so it multiplies the current scale; the
      // aspect correction is already in the matrix, so keepAspectRatio is false.
      val scale = currentScale * detector.scaleFactor
      applyScale(scale, detector.focusX, detector.focusY, false)
      return true
    }
  }

  inner class ZoomAnimator : ValueAnimator() {

    /**
     * Placeholders; animateZoom sets both before each start.
     */
    var startScale: Float = defaultScale
    var scaleDelta: Float = defaultScale

    var pivotX = 0.0f
    var pivotY = 0.0f

    init {
      // Progress runs from 0 to 1 over 500 ms, slowing toward the end.
      setFloatValues(0.0f, 1.0f)
      interpolator = DecelerateInterpolator()
      duration = 500L
      addUpdateListener(ZoomUpdateListener(this, this@ZoomableVideoTextureView))
    }

    fun animateZoom(fromScale: Float, toScale: Float, focusX: Float, focusY: Float) {
      // Cancels both animators, so only this zoom moves the matrix.
      if (isRunning) cancel()
      if (flingAnimator.isRunning) flingAnimator.cancel()

      startScale = fromScale
      // Stored as a difference: zooming from 1.0 to 2.0 stores 1.0.
      scaleDelta = toScale - fromScale

      pivotX = focusX
      pivotY = focusY

      start()
    }
  }

  inner class FlingAnimator : ValueAnimator() {
    var velocityX = 0.0f
    var velocityY = 0.0f

    init {
      // The value runs from 1 to 0 over 500 ms, the reverse direction of ZoomAnimator.
      setFloatValues(1.0f, 0.0f)
      interpolator = DecelerateInterpolator()
      duration = 500L
      addUpdateListener(ZoomUpdateListener(this@ZoomableVideoTextureView, this))
    }
  }
}
