/*
 * Shows a trial countdown whose background, text colour and arrow tint depend on the isVideo and
 * isLandscape XML attributes and on whether the current cloud account is freemium. The constructor
 * inflates the layout into this view, binds it, reads the attributes and applies either the
 * freemium look or the default look. Callers then pass the remaining time to updateTimeLeft. It
 * switches to a warning look at or below 15 minutes and back to the default look above that, and
 * it rewrites the label on every call.
 */
package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewPsTrialCounterBinding
import com.eldalix.android.ttmonitor.utils.TimeUtilities
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount

class PSTrialCounterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0, 0) {

    /**
     * Bound once in init after inflation, so every styling method below can reach the child views
     * through it.
     */
    private val binding: ViewPsTrialCounterBinding
    private val isVideo: Boolean
    private val isLandscape: Boolean

    /**
     * True while the warning look is applied, so updateTimeLeft restyles only when the time
     * crosses the threshold and not on every call.
     */
    private var warningShown = false

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.view_ps_trial_counter, this, true
        )
        // bind works on this view because the inflate call above attached the layout to it.
        binding = ViewPsTrialCounterBinding.bind(this)

        context.obtainStyledAttributes(attrs, R.styleable.PSTrialCounterView, 0, 0).apply {
            isVideo = getBoolean(R.styleable.PSTrialCounterView_isVideo, false)
            isLandscape = getBoolean(R.styleable.PSTrialCounterView_isLandscape, false)
            // Missing attributes default to false, which gives the portrait, non-video look; the
            // typed array is recycled once both values are read.
            recycle()
        }

        // Freemium accounts get white text and arrow, a visible premium star and a purchase title
        // in place of a time, and isVideo is not consulted.
        if (CloudAccount.isCurrentFreemium()) {
            background = if (isLandscape) {
                context.getDrawable(R.drawable.bg_trial_counter_freemium_landscape)
            } else {
                context.getDrawable(R.drawable.bg_trial_counter_freemium)
            }
            binding.tvTimeLeft.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.ivTrialArrow.setColorFilter(ContextCompat.getColor(context, R.color.white))
            binding.ivPremiumStar.visibility = View.VISIBLE
            binding.tvTimeLeft.text =
                context.getString(R.string.purchase_dialog_with_trial_title)
        } else {
            applyDefaultStyle()
        }
    }

    /**
     * Picks one of four backgrounds from isVideo and isLandscape; the video variants use white
     * text and arrow, the others green.
     */
    private fun applyDefaultStyle() {
        if (isVideo) {
            background = if (isLandscape) {
                context.getDrawable(R.drawable.bg_trial_counter_default_video_landscape)
            } else {
                context.getDrawable(R.drawable.bg_trial_counter_default_video)
            }
            binding.tvTimeLeft.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.ivTrialArrow.setColorFilter(ContextCompat.getColor(context, R.color.white))
        } else {
            background = if (isLandscape) {
                context.getDrawable(R.drawable.bg_trial_counter_default_landscape)
            } else {
                context.getDrawable(R.drawable.bg_trial_counter_default)
            }
            binding.tvTimeLeft.setTextColor(ContextCompat.getColor(context, R.color.green))
            binding.ivTrialArrow.setColorFilter(ContextCompat.getColor(context, R.color.green))
        }
    }

    fun updateTimeLeft(timeLeftInMillis: Long) {
        // Warning style is shown for the last 15 minutes
        val warningTime = 900000L
        // Example: with 900000 ms left and no warning shown, the warning look applies; at 899000
        // ms on a later call nothing changes, because the flag is already set.
        if (timeLeftInMillis <= warningTime && !warningShown) {
            if (isVideo) {
                background = if (isLandscape) {
                    context.getDrawable(R.drawable.bg_trial_counter_warning_video_landscape)
                } else {
                    context.getDrawable(R.drawable.bg_trial_counter_warning_video)
                }
                binding.tvTimeLeft.setTextColor(ContextCompat.getColor(context, R.color.white))
                binding.ivTrialArrow.setColorFilter(ContextCompat.getColor(context, R.color.white))
            } else {
                background = if (isLandscape) {
                    context.getDrawable(R.drawable.bg_trial_counter_warning_landscape)
                } else {
                    context.getDrawable(R.drawable.bg_trial_counter_warning)
                }
                binding.tvTimeLeft.setTextColor(ContextCompat.getColor(context, R.color.warning))
                binding.ivTrialArrow.setColorFilter(ContextCompat.getColor(context, R.color.warning))
            }

            warningShown = true
        }

        // Example: at 900001 ms after a warning, the default look returns and the flag clears, so
        // a later drop can warn again.
        if (timeLeftInMillis > warningTime && warningShown) {
            applyDefaultStyle()
            warningShown = false
        }

        // Zero or negative time shows the trial-over string; any positive time is formatted in
        // minutes and inserted into the time template.
        val text = if (timeLeftInMillis > 0) {
            val timeText = TimeUtilities.formatDurationMinutes(timeLeftInMillis, true)
            context.getString(R.string.ps_trial_counter_time, timeText)
        } else {
            context.getString(R.string.ps_trial_counter_is_over)
        }
        binding.tvTimeLeft.text = text
    }
}
