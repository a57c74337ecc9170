/*
 * Button that keeps shaking while it is visible. 800 ms after it is attached or made visible,
 * shakeRunnable plays the shake; 500 ms later resetRunnable clears it and queues the next shake
 * 1500 ms after that. shakePending and resetPending record which runnable is queued so neither is
 * posted twice. Detaching or hiding removes both and stops the animation.
 */
package com.eldalix.android.ttmonitor.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import com.google.android.material.button.MaterialButton
import com.eldalix.android.ttmonitor.R

class ShakingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialButton(context, attrs, 0) {

    /**
     * Each flag is true only while its runnable is posted and has not yet run or been removed.
     */
    var shakePending = INITIAL_STATE
    var resetPending = INITIAL_STATE

    val shakeRunnable = ShakeRunnable(this, 0)

    val resetRunnable = ShakeRunnable(this, 1)

    private fun getShakeGiftAnimation() = AnimationUtils
        .loadAnimation(context, R.anim.gift_button_shake)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (visibility == VISIBLE && !shakePending) {
            postDelayed(shakeRunnable, 800)
            shakePending = true
        }
    }

    override fun onDetachedFromWindow() {
        if (shakePending) {
            removeCallbacks(shakeRunnable)
            shakePending = false
        }

        if (resetPending) {
            removeCallbacks(resetRunnable)
            resetPending = false
        }

        clearAnimation()
        super.onDetachedFromWindow()
    }

    override fun setVisibility(visibility: Int) {
        val visible = visibility == VISIBLE

        if (!visible) {
            if (shakePending) {
                removeCallbacks(shakeRunnable)
                shakePending = false
            }
            if (resetPending) {
                removeCallbacks(resetRunnable)
                resetPending = false
            }
            clearAnimation()
        }

        // Pending work is cancelled before the visibility changes. A new shake is queued after it,
        // only when the view is now visible.
        super.setVisibility(visibility)

        if (visible && !shakePending) {
            postDelayed(shakeRunnable, 800)
            shakePending = true
        }
    }

    companion object {
        private const val INITIAL_STATE = false

        fun shakeIfVisible(buttons: ShakingButton) {
            // Cleared first because this runnable has just run. If the button is no longer
            // visible, only a leftover animation is cleared and the cycle stops.
            buttons.shakePending = false
            if (buttons.visibility == VISIBLE) {
                buttons.startAnimation(buttons.getShakeGiftAnimation())
                if (!buttons.resetPending) {
                    buttons.postDelayed(buttons.resetRunnable, 500)
                    buttons.resetPending = true
                }
            } else if (buttons.animation != null) {
                buttons.clearAnimation()
            }
        }
    }
}
