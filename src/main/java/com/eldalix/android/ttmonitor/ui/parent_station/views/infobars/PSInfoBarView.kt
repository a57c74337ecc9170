/*
 * Shows the parent station's info bar: the monitoring time with a clock icon, and a battery
 * indicator, both styled for normal or video display. Construction inflates the layout and
 * resolves two text colors, then reads XML attributes to pick the starting mode and an optional
 * compact layout. After that, callers push new time strings and battery states, switch modes, or
 * apply the compact constraints with animation.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.infobars

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewPsInfobarBinding
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.view.DisplayModeView
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus

class PSInfoBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0), DisplayModeView {

    /**
     * With attachToRoot set to true, inflate returns this layout, so the binding finds its
     * children under this view.
     */
    val binding: ViewPsInfobarBinding = ViewPsInfobarBinding.bind(
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.view_ps_infobar, this, true)
    )

    /**
     * Both colors are read once. They must stay declared above init, because init calls
     * setDisplayMode and Kotlin runs initializers in declaration order.
     */
    val textColor: Int = ResourcesCompat.getColor(resources, R.color.ps_infobar_text_color, null)
    val videoTextColor: Int = ResourcesCompat.getColor(resources, R.color.ps_battery_video_mode, null)

    init {
        val styledAttrs = context.obtainStyledAttributes(
            attrs,
            R.styleable.PSInfoBarView,
            0, 0
        )

        // Styleable index 1 selects video mode and index 0 selects the compact layout. Both
        // default to false, so a bar without these attributes starts in normal mode with its
        // constraints untouched.
        val displayMode = if (styledAttrs.getBoolean(1, false)) {
            PSDisplayMode.VIDEO
        } else {
            PSDisplayMode.NORMAL
        }
        val compactMode = styledAttrs.getBoolean(0, false)

        if (compactMode) {
            applyConstraints(false)
        }

        setDisplayMode(displayMode)

        styledAttrs.recycle()
    }

    fun setMonitoringTime(duration: String) {
        binding.timeText.text = duration
    }

    fun setBattery(batteryStatus: BatteryStatus) {
        binding.batteryProgress.setBatteryStatus(batteryStatus)
    }

    /**
     * Copies the current constraints so that only the timer layout's widthDefault changes. The
     * transition must begin before applyTo so that it records the old layout and animates to the
     * new one over 300 ms.
     */
    fun applyConstraints(animate: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        constraintSet.getConstraint(binding.timerLayout.id).layout.widthDefault = 1
        if (animate) {
            val transition = AutoTransition()
            transition.setDuration(300L)
            transition.startDelay = 0L
            TransitionManager.beginDelayedTransition(this, transition)
        }
        constraintSet.applyTo(this)
    }

    override fun setDisplayMode(displayMode: PSDisplayMode) {
        binding.apply {
            batteryProgress.setMode(displayMode)

            // The clock tint and the time text use one shared color, so they match the mode, while
            // the battery view is restyled through its own setMode.
            val color = when (displayMode) {
                PSDisplayMode.NORMAL -> textColor
                PSDisplayMode.VIDEO -> videoTextColor
            }
            ImageViewCompat.setImageTintList(clockIcon, ColorStateList.valueOf(color))
            timeText.setTextColor(color)
        }
    }
}
