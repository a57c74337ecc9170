/*
 * Runs the push-to-talk button, flashlight button, audio level meter and talk indicator of a
 * parent station panel, in response to BasePanelFragment callbacks. onCreate fixes the display
 * mode from the parent fragment. Only VIDEO mode shows, hides or fades the button, while the audio
 * meter follows talk availability in every mode. Button fades share one ValueAnimator and also dim
 * or restore the parent's video renderer. Delayed updates are posted to the main looper as
 * PSPushToTalkUpdateRunnable instances with an integer code.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.animation.Animator
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentPsPushToTalkBinding
import com.eldalix.android.ttmonitor.ui.parent_station.PSPreviewVideoFragment
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationViewModel

class PSPushToTalkFragment : BasePanelFragment(R.layout.fragment_ps_push_to_talk) {

    val binding: FragmentPsPushToTalkBinding by viewBinding()

    val viewModel: ParentStationViewModel by activityViewModels()

    /**
     * One animator serves every button fade, so a fade requested while another runs is dropped,
     * not queued.
     */
    private val alphaAnimator = ValueAnimator.ofFloat(0f, 1f)

    private val mainHandler = Handler(Looper.getMainLooper())
    private val hideRunnable = PSPushToTalkUpdateRunnable(this, 3)

    /**
     * Makes activation and deactivation run once per talk session, while the request callbacks
     * placed before the checks run on every call.
     */
    private var pushToTalkActive = false
    private var displayMode = PSDisplayMode.NORMAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onViewCreated, so the mode is settled before any view code reads
        // it; any other parent keeps NORMAL.
        when (parentFragment) {
            is PSPreviewVideoFragment -> displayMode = PSDisplayMode.VIDEO
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        when {
            // In VIDEO mode with talk available, the button returns to a known state: fully
            // opaque, not displaced, with the video behind it dimmed.
            displayMode == PSDisplayMode.VIDEO && isTalkAvailable() -> {
                binding.pushToTalkButton.apply {
                    visibility = View.VISIBLE
                    alpha = 1f
                    translationX = 0f
                    translationY = 0f
                }
                animateVideoAlpha(true)
            }
        }

        binding.pushToTalkButton.setOnClickListener(ViewClickHandler(ViewClickHandler.TYPE_PUSH_TO_TALK_BUTTON, this))
    }

    override fun onPreparing() {
        binding.flashlightButton.visibility = View.VISIBLE

        val runnable = PSPushToTalkUpdateRunnable(this, 0)
        Handler(Looper.getMainLooper()).postDelayed(runnable, 400L)
    }

    override fun onResume() {
        super.onResume()

        when {
            isTalkAvailable() -> {
                showPushToTalk(false)
                // A null monitoring value counts as inactive, since only true gives the active
                // colors.
                setButtonState(viewModel.isMonitoring.value == true)
            }
            else -> hidePushToTalk(false)
        }
    }

    override fun onStartTalking(anim: Boolean) {
        onTalkStartRequested()
        if (pushToTalkActive) return
        activateTalking()
        pushToTalkActive = true
    }

    override fun onStopTalking(anim: Boolean) {
        onTalkStopRequested()
        if (!pushToTalkActive) return
        hidePushToTalk(anim)
        deactivateTalking()
        actionListener?.onTalkEnded()
        pushToTalkActive = false
    }

    override fun onAvailabilityChanged(anim: Boolean) {
        // Availability changes can arrive after the fragment is detached, when binding can no
        // longer be used.
        if (!isAdded) return

        when {
            // The flag picks the direction: true fades the button in, false fades it out, and both
            // paths animate.
            anim -> showPushToTalk(true)
            else -> hidePushToTalk(true)
        }
    }

    override fun resetPushToTalkState() {
        // postValue can be called from any thread; observers see false later on the main thread.
        viewModel.isLoading.postValue(false)
    }

    override fun setIndicatorVisible(isVisible: Boolean) {
        binding.indicator.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onAudioLevel(level: Double) {
        when {
            isAdded -> binding.audioLevelView.updateLevel(level)
        }
    }

    override fun setButtonState(isActive: Boolean) {
        // Clears the spinner that the click handler shows when talking is requested, before the
        // new colors apply.
        binding.talkProgress.visibility = View.INVISIBLE

        // Active gives a white button with black_54 text; otherwise, only while added, the video
        // background tint with white text. Each branch posts its runnable, code 1 or 2, 300 ms
        // later.
        when {
            isActive -> {
                binding.pushToTalkButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.white))
                binding.pushToTalkButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_54))

                Handler(Looper.getMainLooper()).postDelayed(
                    PSPushToTalkUpdateRunnable(this, 1),
                    300L
                )
            }
            isAdded -> {
                binding.pushToTalkButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.ps_button_video_background))
                binding.pushToTalkButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

                Handler(Looper.getMainLooper()).postDelayed(
                    PSPushToTalkUpdateRunnable(this, 2),
                    300L
                )
            }
        }
    }

    override fun setFlashlightAvailable(available: Boolean) {
        val action = { binding.flashlightButton.visibility = if (available) View.VISIBLE else View.GONE }

        // The transition goes on the root before the visibility change, so that change animates
        // over 200 ms.
        val transition = LayoutTransition().apply {
            val interpolator = FastOutSlowInInterpolator()
            setDuration(200L)
            setInterpolator(LayoutTransition.APPEARING, interpolator)
            setInterpolator(LayoutTransition.DISAPPEARING, interpolator)
            setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, interpolator)
            setInterpolator(LayoutTransition.CHANGE_APPEARING, interpolator)
        }

        (view as ConstraintLayout?)?.layoutTransition = transition
        action()

        // Removing before posting debounces the hideRunnable: calls at 0 ms and 300 ms leave a
        // single run at 700 ms.
        mainHandler.removeCallbacks(hideRunnable)
        mainHandler.postDelayed(hideRunnable, 400L)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling a running fade also runs its end listener, which checks view before touching
        // the button.
        alphaAnimator.cancel()
    }

    private fun showPushToTalk(anim: Boolean) {
        binding.audioLevelView.visibility = View.VISIBLE
        when {
            displayMode == PSDisplayMode.VIDEO -> {
                // In screenshot builds the button stays INVISIBLE, and neither a fade nor video
                // dimming starts.
                if (BuildConfig.isInScreenshotMode) {
                    binding.pushToTalkButton.visibility = View.INVISIBLE
                    return
                }

                binding.pushToTalkButton.visibility = View.VISIBLE
                // Without animation the button becomes VISIBLE at whatever alpha it last had.
                if (anim) {
                    animateButtonVisibility(true)
                }
            }
        }
    }

    private fun hidePushToTalk(anim: Boolean) {
        binding.audioLevelView.visibility = View.INVISIBLE
        when {
            displayMode == PSDisplayMode.VIDEO -> {
                when {
                    anim -> animateButtonVisibility(false)
                    else -> binding.pushToTalkButton.visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun animateVideoAlpha(isVisible: Boolean) {
        if (isVideoDimmingDisabled()) return

        (parentFragment as? PSPreviewVideoFragment)?.binding?.videoRenderer?.animate()?.let {
            it.duration = 300L
            it.alpha(if (isVisible) 0.55f else 1f)
            it.start()
        }
    }

    private fun animateButtonVisibility(isAvailable: Boolean) {
        when {
            // Skips a fade while one runs, a fade-in when the button is already fully shown, and a
            // fade-out when it is already INVISIBLE. A VISIBLE button at alpha 0.4 still gets a
            // fade-in. A skipped fade leaves the video alpha unchanged too.
            alphaAnimator.isRunning -> return
            isAvailable -> when {
                binding.pushToTalkButton.alpha == 1f && binding.pushToTalkButton.visibility == View.VISIBLE -> return
            }
            !isAvailable -> when {
                binding.pushToTalkButton.visibility == View.INVISIBLE -> return
            }
        }

        alphaAnimator.apply {
            duration = 300L
            interpolator = AccelerateDecelerateInterpolator()
            // The last fade's listeners go, so only this fade's direction runs.
            removeAllUpdateListeners()
            removeAllListeners()
            addUpdateListener(PSPushToTalkAnimatorListener(this@PSPushToTalkFragment, this, isAvailable))
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) { }
                override fun onAnimationRepeat(animator: Animator) { }
                override fun onAnimationCancel(animator: Animator) { }
                override fun onAnimationEnd(animator: Animator) {
                    // Only a fade-out ends at alpha 0, so a fade-in leaves the button visible. No
                    // change is made when view is null.
                    when {
                        view != null
                        && binding.pushToTalkButton.alpha == 0f -> binding.pushToTalkButton.visibility = View.INVISIBLE
                    }
                }
            })
            start()
        }

        // The video goes to alpha 0.55 with a fade-in and back to 1 with a fade-out, over the same
        // 300 ms.
        animateVideoAlpha(isAvailable)
    }
}
