/*
 * Builds a row of action buttons (primary video, mic and light) whose look at construction depends
 * on the recording attribute, and forwards their taps to one OnButtonClick listener. showButtons
 * and hideButtons either flip visibility and clickability at once or run a 250 ms ValueAnimator
 * whose frames go to PSButtonBarAnimatorListener, with 0 for the intro and 1 for the outro. Both
 * share the animator field and cancel any previous run first. Both also fill margins lazily from
 * the on-screen positions of the mic and the parent's btnClose. A LayoutTransition animates
 * buttons appearing and disappearing, and setLightButtonVisible can bypass it.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.animation.Animator
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.google.android.material.button.MaterialButton
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewPsButtonsBarBinding
import com.eldalix.android.ttmonitor.extensions.positionOf
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.OnSingleClickListener
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import java.util.Timer
import java.util.TimerTask

class PSButtonBarView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attributeSet, defStyleAttr), View.OnClickListener {

    private var buttonClickListener: OnButtonClick? = null

    /**
     * Holds the running intro or outro; each animation clears it when it ends.
     */
    var animator: ValueAnimator? = null
    /**
     * Holds the start or stop video button, chosen in init from the recording attribute;
     * clickability, alpha and setCameraIsAvailable act on this button only.
     */
    var primaryButton: MaterialButton
    /**
     * Two pixel margins. DEFAULT_MARGIN (0) in margins[0] means not yet computed, so a computed
     * value of exactly 0 is computed again on the next show or hide.
     */
    val margins = Array(2) { DEFAULT_MARGIN }

    val binding: ViewPsButtonsBarBinding
    /**
     * Read once at construction; for right-to-left layouts computeMargins uses fixed dp margins
     * instead of measuring.
     */
    private val rtl = AndroidUtils.isRtl(context.resources)
    private val micSingleClickListener = OnSingleClickListener {
        buttonClickListener?.onMicClick()
    }
    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_ps_buttons_bar, this, true)
        binding = ViewPsButtonsBarBinding.bind(this)
        binding.buttonStartVideo.setOnClickListener(this)
        binding.buttonStopVideo.setOnClickListener(this)

        binding.buttonLight.setOnClickListener(this)
        binding.buttonMic.setOnClickListener(this)
        primaryButton = binding.buttonStartVideo

        context.obtainStyledAttributes(attributeSet, R.styleable.PSButtonBarView, defStyleAttr, 0).apply {
            val recording = getBoolean(R.styleable.PSButtonBarView_recording, false)

            binding.apply {
                // In recording mode the stop button becomes primary and start is hidden, and the
                // state list animators are removed from the video-styled buttons.
                if (recording) {
                    stopButtonLayout.visibility = View.VISIBLE
                    buttonStartVideo.visibility = View.GONE

                    binding.buttonStopVideo.visibility = View.VISIBLE
                    binding.buttonStopVideo.tag = "video"
                    binding.buttonStopVideo.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
                    binding.buttonStopVideo.stateListAnimator = null
                    binding.buttonStopVideo.contentDescription = context.getString(R.string.stop_video_title)
                    primaryButton = buttonStopVideo

                    buttonMic.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
                    buttonMic.stateListAnimator = null

                    buttonLight.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
                    buttonLight.stateListAnimator = null
                } else {
                    // Otherwise the start button stays primary, with normal background tints.
                    stopButtonLayout.visibility = View.GONE
                    binding.buttonStopVideo.visibility = View.GONE

                    binding.buttonStartVideo.tag = "photo"
                    binding.buttonStartVideo.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_normal_background))
                    primaryButton = binding.buttonStartVideo

                    binding.buttonMic.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_normal_background))
                    binding.buttonLight.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_normal_background))
                }
            }

            recycle()
        }
        // Installed last, so the visibility changes made during init are not animated.
        setupLayoutTransition()
    }

    private fun computeMargins() {
        // Requires a parent ViewGroup. btnClose is looked up in the parent's subtree, and a
        // missing one counts as position (0, 0).
        val root = this.parent as ViewGroup
        val buttonClose: View? = root.findViewById(R.id.btnClose)
        val positionMic = binding.buttonMic.positionOf
        val positionClose = if (buttonClose != null) buttonClose.positionOf else Point(0, 0)

        val width = positionMic.x
        // A mic x of 0 leaves margins at DEFAULT_MARGIN, so showButtons takes the unanimated path.
        if (width == 0) {
            return
        }

        if (rtl) {
            margins[0] = AndroidUtils.dpToPx(8f)
            margins[1] = AndroidUtils.dpToPx(16f)
        } else {
            // In left-to-right layouts, margins[0] is the gap from the mic to btnClose less 16dp.
            // With btnClose at x 900, the mic at x 600 and 16dp being 48px, it is 900 - 600 - 48 =
            // 252.
            margins[0] = positionClose.x - width - AndroidUtils.dpToPx(16f)
            margins[1] = AndroidUtils.dpToPx(-16f)
        }
    }

    fun setupLayoutTransition() {
        val defaultInterpolator = FastOutSlowInInterpolator()
        val layoutTransition = LayoutTransition()
        layoutTransition.setDuration(200)
        layoutTransition.setInterpolator(LayoutTransition.APPEARING, defaultInterpolator)
        layoutTransition.setInterpolator(LayoutTransition.CHANGE_APPEARING, defaultInterpolator)
        layoutTransition.setInterpolator(LayoutTransition.DISAPPEARING, defaultInterpolator)
        layoutTransition.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, defaultInterpolator)
        this.layoutTransition = layoutTransition
    }

    fun setLightButtonVisible(visible: Boolean, animated: Boolean) {
        if (!animated)
            // Clearing the transition makes the light button change without animation; it is
            // rebuilt afterwards so later changes animate again.
            layoutTransition = null
        binding.buttonLight.visibility = if (visible) View.VISIBLE else View.GONE
        if (!animated)
            setupLayoutTransition()
    }

    fun showButtons(hasFocus: Boolean) {
        animator?.cancel()

        // Margins are computed on first use, so positions are read at show time rather than in
        // init.
        if (margins[0] == DEFAULT_MARGIN) {
            computeMargins()
        }

        // Without focus, or without usable margins, the bar is shown at once, and the mic's
        // transform is reset to identity, undoing any transform left by an earlier animation.
        if (!hasFocus || margins[0] == DEFAULT_MARGIN) {
            visibility = View.VISIBLE
            binding.buttonMic.isClickable = true
            primaryButton.isClickable = true

            binding.buttonMic.run {
                translationX = 0f
                translationY = 0f
                scaleX = 1f
                scaleY = 1f
                alpha = 1f
            }
            binding.buttonLight.alpha = 1f
            primaryButton.alpha = 1f
        } else {
            //Here: Intro animation
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 250
                // Clickability returns only in onAnimationEnd, so a cancelled intro leaves it as
                // it was.
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                // The third argument selects the direction shared with hideButtons, here 0 for the
                // intro.
                addUpdateListener(PSButtonBarAnimatorListener(this, this@PSButtonBarView, 0))

                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        this@PSButtonBarView.animator = null
                        binding.buttonMic.isClickable = true
                        primaryButton.isClickable = true
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }

            // Start the intro animation on the main thread after a short delay
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    timer.cancel()
                    PlatformThreading.runOnMainThread {
                        // animator is read when the task runs, not when it was scheduled.
                        animator?.start()
                    }
                }
            }, 83)
        }
    }

    fun hideButtons(hasFocus: Boolean) {
        animator?.cancel()

        // With focus, the outro runs. The buttons stop taking taps as soon as it starts, and the
        // bar turns INVISIBLE, keeping its layout space, only when it ends.
        if (hasFocus) {

            if (margins[0] == DEFAULT_MARGIN) {
                computeMargins()
            }

            //Here: Outro animation
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 250
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        binding.buttonMic.isClickable = false
                        primaryButton.isClickable = false
                    }

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                addUpdateListener(PSButtonBarAnimatorListener(this, this@PSButtonBarView, 1))

                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        this@PSButtonBarView.animator = null
                        visibility = View.INVISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                start()
            }
        } else {
            visibility = INVISIBLE
            binding.buttonMic.isClickable = false
            primaryButton.isClickable = false
        }
    }

    override fun onClick(view: View) {
        when(view.id) {
            // Start and stop both report onVideoClick.
            R.id.buttonStartVideo, R.id.buttonStopVideo -> buttonClickListener?.onVideoClick()
            // Mic taps go through micSingleClickListener, which then calls onMicClick, instead of
            // going straight to the listener.
            R.id.buttonMic -> micSingleClickListener.onClick(view)
            R.id.buttonLight -> buttonClickListener?.onLightClick()
        }
    }

    fun setOnButtonClickListener(onClick: OnButtonClick) {
        this.buttonClickListener = onClick
    }

    /**
     * Hides the primary button with GONE, so the LayoutTransition animates the rest of the row
     * closing the gap.
     */
    fun setCameraIsAvailable(isAvailable: Boolean) {
        if (isAvailable) {
            primaryButton.visibility = View.VISIBLE
        } else {
            primaryButton.visibility = View.GONE
        }
    }

    fun setLightIsActive(isActive: Boolean) {
        if (isActive) {
            // An active light is a white button with a dark icon. An inactive one uses the video
            // background with a white icon, whatever the recording attribute set in init.
            binding.buttonLight.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
            binding.buttonLight.iconTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black_54))
        } else {
            binding.buttonLight.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
            binding.buttonLight.iconTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
        }
    }

    /** The talk panel is open (the baby preview's mic button). */
    fun setTalkOpened(opened: Boolean) {
        binding.buttonMic.isSelected = opened
    }

    /** Talking runs: the mic button is shown active. */
    fun setTalkEnabled(enabled: Boolean) {
        binding.buttonMic.isActivated = enabled
    }

    /** The video preview's bar: the mic button shown (the pet monitor's talk) or not, talking, the light shown. */
    fun showTalkButton(show: Boolean) {
        binding.buttonMic.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Has the same effect as setTalkEnabled, under the preview's name.
     */
    fun setTalking(talking: Boolean) = setTalkEnabled(talking)

    fun showLightButton(show: Boolean, animated: Boolean) = setLightButtonVisible(show, animated)

    companion object {
        // Zero serves both as a real margin value and as the not-computed marker checked by
        // showButtons and hideButtons.
        const val DEFAULT_MARGIN = 0
    }

    interface OnButtonClick {
        fun onVideoClick()
        /**
         * Default bodies let implementers override only the callbacks they need; onVideoClick
         * alone is required.
         */
        fun onMicClick() {}
        fun onLightClick() {}

        /** The buttons of the screenshot screens' bar (no button of this bar sends them). */
        fun onMenuButtonClick() {}

        fun onExtraButtonClick() {}
    }
}
