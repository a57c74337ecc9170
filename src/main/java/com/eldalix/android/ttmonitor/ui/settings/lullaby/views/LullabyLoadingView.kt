/*
 * Plays a three-part Lottie sequence of intro, dots and outro, with the mode field acting as a
 * small state machine and all compositions loaded synchronously from assets at construction. play
 * runs the play, loading and stop compositions forward. stop runs the stop composition reversed,
 * the loading one once, then the play composition reversed. Each part's end reaches
 * onAnimationEnd, which reads mode to pick the next part, so play and stop called mid-run mostly
 * just retarget the mode. The view registers itself as animator listener on attach, so the
 * sequence advances only while attached; when it finishes, the listener is told and the view
 * hides.
 */
package com.eldalix.android.ttmonitor.ui.settings.lullaby.views

import android.animation.Animator
import android.content.Context
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieProperty
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.setLottieProperty
import kotlin.jvm.JvmOverloads

class LullabyLoadingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LottieAnimationView(context, attrs, 0), Animator.AnimatorListener {

    /**
     * ENDED is the idle state and is also reached after either outro.
     */
    private var mode: Mode = Mode.ENDED
    private val playComposition : LottieComposition
    private val loadingComposition : LottieComposition
    private val stopComposition : LottieComposition
    private var animationListener : AnimationListener? = null
    /**
     * While the dots loop, setting this to true makes the loop end with the outro instead of
     * repeating.
     */
    var restartPending = false
        set(value) {
            field = value
            // With the system animator duration scale at 0 the dots do not repeat, so nothing else
            // ends them: the outro starts here.
            if (value && mode == Mode.PLAY_DOTS && !isAnimating) {
                mode = Mode.PLAY_ENDING
                this.playWithComposition(stopComposition)
            }
        }

    init {
        val playAnimFile = context.getString(R.string.anim_file_lullaby_play)
        val loadingAnimFile = context.getString(R.string.anim_file_lullaby_loading)
        val stopAnimFile = context.getString(R.string.anim_file_lullaby_stop)
        // Stays invisible until play or stop is called, and again after each sequence ends.
        visibility = View.INVISIBLE
        // fromAssetSync blocks until the asset is parsed; if loading fails, value is null and the
        // cast throws, so construction fails.
        playComposition = LottieCompositionFactory.fromAssetSync(context, playAnimFile).value as LottieComposition
        loadingComposition = LottieCompositionFactory.fromAssetSync(context, loadingAnimFile).value as LottieComposition
        stopComposition = LottieCompositionFactory.fromAssetSync(context, stopAnimFile).value as LottieComposition
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Sets the animation's color property to primary_base each time the view attaches.
        setLottieProperty(LottieProperty.COLOR, ContextCompat.getColor(context, R.color.primary_base))
        // Removed again on detach, so each attach registers this view afresh.
        addAnimatorListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeAllLottieOnCompositionLoadedListener()
        removeAllAnimatorListeners()
    }

    fun setAnimationListener(listener : AnimationListener?) {
        animationListener = listener
    }

    fun play() {
        // Setting false through the setter never starts the outro, so this only clears a pending
        // end request.
        restartPending = false
        // While an animation runs only the mode changes here, and onAnimationEnd later picks the next
        // part from it. A mode with no counterpart restarts from the intro.
        if (isAnimating) {
            mode = when (mode) {
                // The running stop intro keeps going; when it ends, onAnimationEnd sees
                // PLAY_BEGINNING and moves on to the dots.
                Mode.STOP_BEGINNING -> {
                    Mode.PLAY_BEGINNING
                }
                // The current dots pass continues and then repeats as the play loop.
                Mode.STOP_DOTS -> {
                    Mode.PLAY_DOTS
                }
                else -> Mode.PLAY_BEGINNING.also {
                    visibility = View.VISIBLE
                    this.playWithComposition(playComposition)
                }
            }
        } else {
            visibility = View.VISIBLE
            mode = Mode.PLAY_BEGINNING
            this.playWithComposition(playComposition)
        }
    }

    fun stop() {
        if (isAnimating) {
            mode = when (mode) {
                // Mirrors play: a running play intro finishes, then the dots run once and the play
                // composition runs reversed.
                Mode.PLAY_BEGINNING -> {
                    Mode.STOP_BEGINNING
                }
                Mode.PLAY_DOTS -> {
                    Mode.STOP_DOTS
                }
                else -> Mode.STOP_BEGINNING.also {
                    visibility = View.VISIBLE
                    this.playWithComposition(stopComposition, true)
                }
            }
        } else {
            visibility = View.VISIBLE
            mode = Mode.STOP_BEGINNING
            this.playWithComposition(stopComposition, true)
        }
    }

    private fun playWithComposition(composition: LottieComposition, reversed : Boolean = false) {
        // A negative speed runs the composition from its end to its start.
        speed = if (reversed) -1f else 1f
        setComposition(composition)
        playAnimation()
    }

    override fun onAnimationRepeat(animation: Animator) {
        // no-op
    }

    override fun onAnimationEnd(animation: Animator) {
        // Stays null for the loop restart and the ENDED case, where no new composition is set.
        var updatingComposition : LottieComposition? = null
        when (mode) {
            Mode.ENDED -> {
                // already ended, do nothing
            }
            Mode.PLAY_BEGINNING -> {
                mode = Mode.PLAY_DOTS
                updatingComposition = loadingComposition
            }
            Mode.STOP_BEGINNING -> {
                mode = Mode.STOP_DOTS
                updatingComposition = loadingComposition
            }
            Mode.PLAY_DOTS -> {
                if (restartPending) {
                    mode = Mode.PLAY_ENDING
                    updatingComposition = stopComposition
                } else {
                    // With the duration scale at 0 the loop is not restarted here; the
                    // restartPending setter starts the outro instead.
                    if (!animationsDisabled()) {
                        playAnimation()
                    }
                }
            }
            Mode.STOP_DOTS -> {
                // The stop path plays its dots once rather than looping.
                mode = Mode.STOP_ENDING
                updatingComposition = playComposition
            }
            Mode.PLAY_ENDING -> {
                // The listener is called before the view hides and the mode returns to ENDED.
                animationListener?.onAnimationFinished()
                visibility = View.INVISIBLE
                mode = Mode.ENDED
                restartPending = false
                return
            }
            Mode.STOP_ENDING -> {
                animationListener?.onAnimationFinished()
                visibility = View.INVISIBLE
                mode = Mode.ENDED
                return
            }
        }

        if (updatingComposition != null) {
            // Only the STOP_ENDING part plays reversed, so the stop path's dots run forward.
            this.playWithComposition(updatingComposition, mode == Mode.STOP_ENDING)
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        // no-op
    }

    override fun onAnimationStart(animation: Animator) {
        // no-op
    }

    private fun animationsDisabled() : Boolean {
        // Reads the global animator duration scale, defaulting to 1 when unset; only an exact 0
        // counts as disabled.
        return Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE,
                1.0f) == 0f
    }

    enum class Mode {
        PLAY_BEGINNING, STOP_BEGINNING, PLAY_DOTS, STOP_DOTS, PLAY_ENDING, STOP_ENDING, ENDED
    }

    interface AnimationListener {
        fun onAnimationFinished()
    }

}
