/*
 * Shows the baby station's bottom bar, which holds a waiting panel and a monitoring panel inside
 * one ConstraintLayout, with mode recording which one is meant to show. Attaching to a window
 * starts a looping progress animator that feeds LottieProgressListener, plus a running animator on
 * the running image. Detaching stops both. The setters write scheduler, device, time and noise
 * values straight into the bound views.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewBsBottomBarBinding
import com.eldalix.android.ttmonitor.extensions.createRunningAnimator
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter

class BSBottomBarView @JvmOverloads public constructor(context: Context, attrs: AttributeSet? = null)
    : ConstraintLayout(context, attrs, 0, 0) {

    companion object {
        const val DEFAULT_OFFSET = 0
    }

    enum class Mode {
        MODE_WAITING,
        MODE_MONITORING
    }

    val binding: ViewBsBottomBarBinding
            = ViewBsBottomBarBinding.inflate(LayoutInflater.from(context), this, true)

    private val progressAnimator: ValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
    private val timeFormatter: TimeFormatter

    private var runningAnimator: ValueAnimator? = null

    var mode: Mode
            = Mode.MODE_WAITING;

    private var startTime = 0L;

    /** When LottieProgressListener last moved the animation (ms). */
    var lastProgressUpdate = 0L

    /** The animator of the monitoring bar's animation; paused while the screen is dimmed. */
    val noiseMeterAnimator: ValueAnimator
        get() = progressAnimator

    init {
        timeFormatter = TimeFormatter.create()
        // mode starts as MODE_WAITING, so this call returns at once. setWaiting only acts when
        // mode holds another value.
        this.setWaiting(true);
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Edit-mode previews and UI test builds start no animators and leave runningAnimator null,
        // which the null-safe call in onDetachedFromWindow handles.
        if (isInEditMode || BuildConfig.UI_TEST) {
            return;
        }

        runningAnimator = createRunningAnimator(binding.imgRunning)

        // Each cycle runs from 0 to 1 over 3833 ms and restarts until the view is detached.
        progressAnimator.duration = 3833L
        progressAnimator.repeatCount = ValueAnimator.INFINITE
        progressAnimator.repeatMode = ValueAnimator.RESTART
        // A listener is added on every attach. Detach removes them all, so repeated attach and
        // detach never stacks listeners.
        progressAnimator.addUpdateListener(LottieProgressListener(this))
        progressAnimator.start()
    }

    override fun onDetachedFromWindow() {
        runningAnimator?.end()
        runningAnimator = null

        // Listeners are removed before end(), because end() jumps the value to 1 and would
        // otherwise call the listener once more.
        this.progressAnimator.removeAllUpdateListeners()
        this.progressAnimator.end()
        super.onDetachedFromWindow()
    }

    fun setWaiting(immediate: Boolean) {
        if (mode == Mode.MODE_WAITING) {
            return // Already done transition
        }
        mode = Mode.MODE_WAITING

        // Before the first measure this is 0, so the waiting panel gets no offset.
        val height = measuredHeight.toFloat()
        binding.bottomBarWaiting.translationY = height
        binding.bottomBarWaiting.visibility = View.VISIBLE

        // An immediate switch puts the waiting panel at rest and hides the monitoring panel at
        // once. Otherwise the monitoring panel slides down by the bar height over 300 ms, and
        // BottomBarSwapRunnable runs at the end.
        if (immediate) {
            binding.bottomBarWaiting.translationY = DEFAULT_OFFSET.toFloat()
            binding.bottomBarMonitoring.visibility = View.GONE
        } else {
            binding.bottomBarMonitoring
                .animate()
                .translationY(height)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(300)
                .withEndAction(BottomBarSwapRunnable(binding, 0))
        }
    }

    /** The baby station's screen names the switch to the waiting bar so. */
    fun setWaitingMode(immediate: Boolean) = setWaiting(immediate)

    fun setDevices(devices: String) {
        binding.devicesText.text = devices
    }

    fun setMonitoringTime(monitoringTime: String) {
        binding.monitoringTime.text = monitoringTime
    }

    fun setNoiseMeter(noiseLevel: Double) {
        binding.noiseMeter.setNoiseLevel(noiseLevel)
    }

    fun setSchedulerStartTime(schedulerStartTimeText: Long?) {
        if (schedulerStartTimeText != null) {
            // If the time formats as 07:30 and the day name is Monday, the string resource
            // receives "07:30 (Monday)".
            val time = timeFormatter.formatTimeOfDay(schedulerStartTimeText)
            val day = TimeFormatter.getDayName(schedulerStartTimeText, false)
            val message = this.context.getString(R.string.schedule_starts_at, "$time ($day)")

            binding.schedulerStartTimeText.text = message
            binding.progressBarImage.visibility = View.VISIBLE
            binding.waitingImage.visibility = View.INVISIBLE
        } else {
            binding.schedulerStartTimeText.text = context.getString(R.string.bs_waiting_for_parent)
            // INVISIBLE, unlike GONE, keeps the image's space in the layout.
            binding.progressBarImage.visibility = View.INVISIBLE
            binding.waitingImage.visibility = View.VISIBLE
        }
    }

    fun setSchedulerStopTime(schedulerStopTimestamp: Long?) {
        if (schedulerStopTimestamp != null) {
            val time = timeFormatter.formatTimeOfDay(schedulerStopTimestamp)
            val message = context.getString(R.string.scheduled_monitoring_title, time)

            // This writes to the same view as setDevices, so whichever call runs last wins. A null
            // timestamp leaves the text unchanged.
            binding.devicesText.text = message
        }
    }
}
