/*
 * Card holding contact-us, like and dislike buttons that can be hidden at once or revealed through
 * a 0-to-1 value animator. The animator is built once with the view and gets its update listener
 * only while the card is attached to a window, so the reveal reaches the card only between attach
 * and detach. Click handlers pass the caller's lambda through to the inflated buttons.
 */
package com.eldalix.android.ttmonitor.ui.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewRatingCardBinding
import com.eldalix.android.ttmonitor.extensions.ViewAnimationUpdater
import com.eldalix.android.ttmonitor.extensions.setOnClick
import com.eldalix.android.ttmonitor.utils.AndroidUtils

class RatingCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CardView(context, attrs, 0) {

    /**
     * Inflates the layout into this card before binding, because bind looks up child views that
     * must already be attached to it.
     */
    private val binding: ViewRatingCardBinding = run {
        LayoutInflater.from(context).inflate(R.layout.view_rating_card, this, true)
        ViewRatingCardBinding.bind(this)
    }

    /**
     * In the layout editor preview the interpolator and duration are skipped, so the animator
     * keeps its defaults there.
     */
    private val revealAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        if (!isInEditMode) {
            interpolator = FastOutSlowInInterpolator()
            duration = 300
        }
    }

    init {
        setCardBackgroundColor(ContextCompat.getColor(context, R.color.inactive_overlay_background))

        if (!isInEditMode) {
            radius = AndroidUtils.dpToPx(12f).toFloat()
            cardElevation = 0f
        }
    }

    /**
     * Hiding is immediate with no animation. Revealing plays the animator from 0 to 1, so the
     * card fades in and slides up.
     */
    fun revealOrHide(reveal: Boolean) {
        if (reveal) {
            revealAnimator.start()
        } else {
            visibility = View.GONE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach adds a new listener. The matching detach removes all of them, so listeners
        // do not pile up over repeated attach cycles.
        revealAnimator.addUpdateListener(ViewAnimationUpdater(this, 4))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        revealAnimator.removeAllUpdateListeners()
    }

    fun setOnClickContactUs(onClick: () -> Unit) {
        binding.btnContactUs.setOnClick {
            onClick()
        }
    }

    fun setOnClickLike(onClick: () -> Unit) {
        binding.btnLike.setOnClick {
            onClick()
        }
    }

    fun setOnClickDislike(onClick: () -> Unit) {
        binding.btnDislike.setOnClick {
            onClick()
        }
    }
}
