/*
 * Shows a full-screen dialog over the baby station that first shows a countdown and then blacks
 * the screen out at very low brightness. Other code sets dimState and calls applyDimState to
 * render it. The state is saved in the instance bundle and applied again on resume. Between
 * onStart and onStop the fragment follows the station's dim timer through DimScreenIdleListener
 * and receives event-bus events. A tap or a connection-lost touch clears the dim, resets the
 * camera and display, and closes the dialog.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.fragment.app.activityViewModels
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.BusProvider
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentDimScreenBinding
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.android.ttmonitor.extensions.hideSystemBars
import com.eldalix.android.ttmonitor.extensions.launchWithViewLifecycleOwner
import com.eldalix.android.ttmonitor.extensions.setEdgeToEdge
import com.eldalix.android.ttmonitor.extensions.showSystemBars
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.common.video.motiondetection.Point
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.CameraAndDisplay
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.Serializable
import kotlin.math.roundToLong
import kotlin.random.Random

class DimScreenFragment : BaseDialogFragment() {

    /**
     * Serializable so that onSaveInstanceState can store it with putSerializable and onCreate can
     * read it back.
     */
    enum class DimState : Serializable {
        NONE, // No dim
        DIM_WILL_START, // Countdown before dimming
        DIMMED // Dimmed
    }

    private val viewModel: BabyStationViewModel by activityViewModels()
    private val binding by viewBinding(FragmentDimScreenBinding::class.java)
    private val eventBus: EventBus = BusProvider.bus
    private val timeFormatter: TimeFormatter = TimeFormatter.create()
    var scheduledStartTime: Long? = null
    var monitoringRunning = false
    /**
     * Starts as NONE. onCreate may replace it with the saved value, and onDismiss and
     * handleUserInteraction set it back to NONE.
     */
    var dimState = DimState.NONE

    /**
     * Set only between onStart and onStop. While it is null, calls made through it do nothing.
     */
    var cameraAndDisplay: CameraAndDisplay? = null

    /** The baby station's screen reads and sets the monitoring flag under this name. */
    var isMonitoring by this::monitoringRunning

    fun isAlive() = isAdded

    /** The idle timer's listener shows the time left in whole milliseconds. */
    fun showCountdown(millisLeft: Int) = showCountdown(millisLeft.toLong())

    fun updateDimState() = applyDimState()

    fun updateMonitoringInfo() = updateStatusText()

    /**
     * Adds 200 ms before formatting, so 4,850 ms left is formatted as 5,050 ms.
     */
    private fun showCountdown(millisLeft: Long) {
        binding.countdownText.text =
            getString(R.string.bs_screen_will_dim, timeFormatter.formatShortDuration(millisLeft + 200, true))
    }

    fun applyDimState() {
        // Other code can call this while the fragment is detached, and binding needs an attached
        // view.
        if (!isAdded) return
        when (dimState) {
            DimState.NONE -> {
                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                binding.dimmedLayout.visibility = View.GONE
                binding.countdownLayout.visibility = View.GONE
            }
            DimState.DIM_WILL_START -> {
                AndroidUtils.setBrightness(dialog?.window, -1f)
                binding.dimmedLayout.visibility = View.GONE
                binding.countdownLayout.visibility = View.VISIBLE
                // The time left is the timer deadline minus now. A deadline 10,000 ms ahead shows
                // 10,000, and with no timer or no deadline it shows 0.
                showCountdown((cameraAndDisplay?.dimTimer?.let { timer ->
                    timer.deadline?.let { it - System.currentTimeMillis() }
                } ?: 0L).toDouble().roundToLong())
                dialog?.window?.showSystemBars(requireContext())
            }
            DimState.DIMMED -> {
                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
                dialog?.window?.hideSystemBars(requireContext())
                // The isBetterspace build flag gets a brighter dim level of 0.04 instead of 0.01.
                if (BuildConfig.isBetterspace) {
                    AndroidUtils.setBrightness(dialog?.window, 0.04f)
                } else {
                    AndroidUtils.setBrightness(dialog?.window, 0.01f)
                }
                binding.dimmedLayout.visibility = View.VISIBLE
                binding.countdownLayout.visibility = View.GONE
                // Removing any pending run first stops repeated DIMMED renders from starting
                // several loops that move the title.
                handler.removeCallbacks(titleTranslationRunnable)
                handler.postDelayed(titleTranslationRunnable, 7000L)
            }
        }
    }

    /**
     * The largest random shift of the title, 16 dp across and 24 dp down, converted to pixels.
     */
    private val dimOffsetBounds = Point(
        AndroidUtils.dpToPx(16f),
        AndroidUtils.dpToPx(24f)
    )

    /**
     * One instance lives for the whole fragment, so onStop removes the same listener that onStart
     * added.
     */
    private val timeLeftListener = DimScreenIdleListener(this)

    /**
     * The title shows the first case that applies, in this order: monitoring running, then a
     * scheduled start, then waiting for a parent. The view check avoids touching binding before a
     * view exists.
     */
    fun updateStatusText() {
        if (view != null) {
            if (monitoringRunning) {
                binding.title.text = getString(R.string.bs_monitoring_is_running)
            } else if (scheduledStartTime != null) {
                val localtime = scheduledStartTime!!
                // Builds the time of day followed by the day name in parentheses.
                val startText = timeFormatter.formatTimeOfDay(localtime) + " (" + TimeFormatter.getDayName(
                    localtime, false
                ) + ")"
                binding.title.text = getString(R.string.schedule_starts_at, startText)
            } else {
                binding.title.text = getString(R.string.bs_waiting_for_parent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.MyMaterialTheme)
        // Restores the dim state after the fragment is recreated, and onResume then renders it.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_DIM_STATE)) {
            dimState = savedInstanceState.getSerializable(KEY_DIM_STATE) as DimState
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dim_screen, container, false)
    }

    override fun onResume() {
        super.onResume()
        applyDimState()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_DIM_STATE, dimState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            // Tells the window never to draw into the display cutout on API 28 and later.
            // Assigning the attributes back is what makes the window apply the change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                it.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
                it.attributes = it.attributes
            }
        }
        // Registered here and unregistered in onStop, so events arrive only while the fragment is
        // started.
        eventBus.register(this)
        // Makes sure the shared view model exists
        viewModel
        cameraAndDisplay = BabyStationViewModel.babyStation.cameraAndDisplay
        // After adding the listener, it ticks once with the time left now, so the countdown is
        // correct before the timer's next tick.
        cameraAndDisplay?.dimTimer?.listeners?.add(timeLeftListener)
        cameraAndDisplay?.dimTimer?.deadline?.let {
            it - System.currentTimeMillis()
        }?.let {
            timeLeftListener.onTick(it)
        }
    }

    override fun onStop() {
        super.onStop()
        eventBus.unregister(this)
        // Detaches from the timer so the stopped fragment gets no more ticks.
        cameraAndDisplay?.dimTimer?.listeners?.remove(timeLeftListener)
        cameraAndDisplay = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts transparent and edge to edge, so the screen underneath stays visible until DIMMED
        // makes it black.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog?.window?.let {
            WindowCompat.setDecorFitsSystemWindows(it, false)
            it.setEdgeToEdge(true)
        }

        updateStatusText()
        // Any tap on the dialog ends the dim.
        view.setOnClickListener {
            handleUserInteraction()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Resets the state so a dialog shown again starts with no dim.
        dimState = DimState.NONE
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Every 7 s it moves the title and its icon to a random offset, for example 0.5 × 48 px = 24
     * px. It stops posting itself once the fragment is detached or no longer DIMMED.
     */
    private val titleTranslationRunnable = object : Runnable {
        override fun run() {
            if (isAdded && dimState == DimState.DIMMED) {
                val tx = Random.nextDouble()
                val ty = Random.nextDouble()
                val px = (tx * dimOffsetBounds.x).toFloat()
                val py = (ty * dimOffsetBounds.y).toFloat()
                binding.title.translationX = px
                binding.title.translationY = py
                binding.titleIcon.translationX = px
                binding.titleIcon.translationY = py
                handler.postDelayed(this, 7000)
            }
        }
    }

    /**
     * A touch on the connection-lost dialog counts as user interaction here.
     */
    @Subscribe
    fun onTouchConnectionLostDialog(event: Events.OnTouchConnectionLostDialog) {
        handleUserInteraction()
    }

    /**
     * Sets NONE and posts applyDimState so the screen clears at once. After 300 ms it resets the
     * camera and display and dismisses the dialog, allowing state loss because the delay may end
     * after state is saved.
     */
    private fun handleUserInteraction() {
        launchWithViewLifecycleOwner {
            dimState = DimState.NONE
            view?.post {
                applyDimState()
            }
            delay(300)
            cameraAndDisplay?.reset()
            dismissAllowingStateLoss()
        }
    }

    companion object {
        /**
         * Bundle key for the saved dim state.
         */
        private const val KEY_DIM_STATE = "dimState"
    }
}
