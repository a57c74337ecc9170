/*
 * A compound record button: a ring fills over a recording's remaining time, the view fades in and
 * out, and it hides itself after a timeout. startCountdown tints the button to its stop colour,
 * starts progressAnimator and posts timeoutRunnable. That runnable, and any setVisibility to a
 * hidden state, ends the ring animation. Callers drive the fade through the exposed animator,
 * playing it forward or in reverse, and may set a callback that runs once when the fade ends.
 * resetProgress and showProcessing switch the ring between empty with the icon and full without
 * it.
 */
package com.eldalix.android.ttmonitor.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewVideoRecordingButtonBinding

class VideoRecordingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0, 0) {

    companion object

    private val binding: ViewVideoRecordingButtonBinding
    private var remainingMillis: Long = 0
    private var isActive = false
    /**
     * Drives the view's alpha from 0 to 1 over 300 ms; played in reverse it ends at 0, which
     * onAnimationEnd treats as hidden.
     */
    private val showAnimator: ValueAnimator
    private val progressAnimator: ValueAnimator
    /**
     * A one-shot callback: it runs when the fade ends in either direction, then it is cleared.
     */
    var onHideCompleted: (() -> Unit)? = null

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.view_video_recording_button, this, true)
        binding = ViewVideoRecordingButtonBinding.bind(this)

        showAnimator =
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 300
                interpolator = FastOutSlowInInterpolator()
                addUpdateListener { this@VideoRecordingButton.alpha = animatedValue as Float }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // The value at the end tells the direction: 0 means the animation ran in
                        // reverse and the view is transparent, so it is also taken out of layout.
                        val animatorValue = (animation as ValueAnimator).animatedValue as Float
                        val isClosed = animatorValue == 0f
                        if (isClosed) {
                            visibility = View.GONE
                        }
                        onHideCompleted?.invoke()
                        // Cleared after the call so a callback set for one fade does not run again
                        // at the end of the next one.
                        onHideCompleted = null
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}
                })
            }

        // Maps the animated fraction onto the ring's integer range, e.g. 0.25 with max 100 gives
        // progress 25; the duration is set on each countdown.
        progressAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                binding.progressIndicator.progress =
                    ((animatedValue as Float) * binding.progressIndicator.max).toInt()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending timeout so it cannot hide the view after the view has left the window.
        removeCallbacks(timeoutRunnable)
    }

    /**
     * Posted by startCountdown; it hides the view through the overridden setVisibility, which also
     * ends the ring animation.
     */
    private val timeoutRunnable = Runnable {
        isActive = false
        setVisibility(View.GONE)
    }

    /** The video preview's names: the show/hide animation, its recording flag, the hide callback, the timeout. */
    val animator: ValueAnimator get() = showAnimator

    var isRecording = false

    /** The record icon blinks while this is set (the recording's start); updateIcon shows it. */
    var isBlinking = false

    /**
     * Callers set isBlinking and call this to apply it; the icon drops to half opacity while the
     * flag is set.
     */
    fun updateIcon() {
        binding.recordIcon.alpha = if (isBlinking) 0.5f else 1f
    }

    var onHideListener: (() -> Unit)?
        get() = onHideCompleted
        set(value) { onHideCompleted = value }

    val hideRunnable: Runnable get() = timeoutRunnable

    /** The recording is being saved: the icon gives way to the full progress ring. */
    fun showProcessing() {
        binding.recordIcon.visibility = View.INVISIBLE
        binding.progressIndicator.progress = binding.progressIndicator.max
    }

    /** A recording of this length that started elapsed ms ago: the ring fills over the rest. */
    fun startTimer(duration: Long, elapsed: Long) = startCountdown(duration, elapsed)

    fun resetProgress() {
        // end() jumps the animator to its final value and fires one last update, which fills the
        // ring; progress is zeroed afterwards so that update cannot overwrite it.
        progressAnimator.end()
        binding.progressIndicator.progress = 0
        binding.recordIcon.isVisible = true
        binding.recordButton.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
    }

    /**
     * countdownTimeMillis is the total length and commandTimeoutMillis the time already used.
     * Example: 10000 and 3000 animate the ring from empty to full over 7000 ms and hide the view
     * 10000 ms after the call; 3000 and 5000 show a full ring at once.
     */
    fun startCountdown(countdownTimeMillis: Long, commandTimeoutMillis: Long) {
        binding.recordIcon.visibility = View.INVISIBLE
        binding.recordButton.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(context, R.color.button_stop_background)
        )
        remainingMillis = commandTimeoutMillis

        // Screenshot builds draw a fixed fraction instead, e.g. 3000 of 10000 gives 30% of max,
        // and return before any timeout is posted.
        if (BuildConfig.isInScreenshotMode) {
            binding.progressIndicator.progress =
                ((commandTimeoutMillis.toFloat() / countdownTimeMillis) * binding.progressIndicator.max).toInt()
            return
        } else {
            if (countdownTimeMillis > commandTimeoutMillis) {
                progressAnimator.duration = countdownTimeMillis - commandTimeoutMillis
                progressAnimator.start()
            } else {
                binding.progressIndicator.progress = binding.progressIndicator.max
            }
        }
        postDelayed(timeoutRunnable, countdownTimeMillis)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // The listener receives this view, not the inner button, as the clicked view; the outer
        // view's own click handling is never set.
        binding.recordButton.setOnClickListener { listener?.onClick(this) }
        // Consumes clicks so they don't reach the views underneath
        binding.passiveOverlay.setOnClickListener { }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Every hide, including the one from the timeout and the GONE set at the end of a reversed
        // fade, finishes a running ring animation.
        if (visibility != View.VISIBLE) {
            if (progressAnimator.isRunning) progressAnimator.end()
        }
    }
}
