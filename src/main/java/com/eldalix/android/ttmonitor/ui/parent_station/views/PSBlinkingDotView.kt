/*
 * Shows a tinted dot that blinks while the view is attached to a window, plus a warning icon that
 * fades in and out through ConstraintSet changes run under TransitionManager. showWarning and
 * showNormal switch the shared mode field, the dot's tint and whether taps reach the
 * ClickListener. setShowIcon changes the icon at once only while in WARNING; otherwise it just
 * stores the choice for the next showWarning. The iconLocked attribute, read once at construction,
 * pins the dot to the start edge and makes setShowIcon do nothing.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewVideoWarningBinding
import com.eldalix.android.ttmonitor.extensions.startBlinkingAnimation

class PSBlinkingDotView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
        ConstraintLayout(context, attributeSet, defStyleAttr, defStyleRes) {

    interface ClickListener {
        fun onWarningClick()
    }

    enum class Mode {
        NORMAL, WARNING
    }

    // region Members

    var clickListener: ClickListener? = null
        private set
    private var animator: ValueAnimator? = null
    private val binding: ViewVideoWarningBinding
    /**
     * Starts as NORMAL, so the first showNormal skips the icon transition and the first
     * showWarning shows the icon.
     */
    private var mode = Mode.NORMAL
    private var showIcon = true
    private val iconLocked: Boolean
    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_video_warning, this, true)
        binding = ViewVideoWarningBinding.bind(this)

        context.obtainStyledAttributes(attributeSet, R.styleable.PSBlinkingDotView, defStyleAttr, defStyleRes).apply {
            iconLocked = this.getBoolean(R.styleable.PSBlinkingDotView_iconLocked, false)
            recycle()
        }

        // Cloning after inflation keeps the layout's other constraints, and clearing END first
        // leaves the dot held only by START.
        if (iconLocked) {
            // Pin the dot to the start edge of the parent
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            constraintSet.clear(R.id.ivFlashingDot, ConstraintSet.END)
            constraintSet.connect(R.id.ivFlashingDot, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)

            constraintSet.applyTo(this)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Edit mode is the layout preview, where no blinking animation is started.
        if (isInEditMode)
            return

        animator = binding.ivFlashingDot.startBlinkingAnimation()
    }

    override fun onDetachedFromWindow() {
        // Ending the animator on detach stops it running while off screen; onAttachedToWindow
        // starts a fresh one.
        animator?.end()
        animator = null
        super.onDetachedFromWindow()
    }

    // endregion

    // region Public Api

    fun setClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    // endregion

    // region Mode

    fun setShowIcon(visible: Boolean) {
        // A locked view keeps showIcon true, so showWarning still reveals the icon.
        if (iconLocked) return

        showIcon = visible
        // Outside WARNING only the flag is stored, and updateWarningIcon reads it on the next
        // showWarning.
        if (mode != Mode.WARNING) return

        if (visible) {
            updateWarningIcon(true)
        } else {
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            constraintSet.setVisibility(R.id.ivWarning, View.INVISIBLE)

            TransitionManager.beginDelayedTransition(this, null)
            constraintSet.applyTo(this)
        }
    }

    private fun updateWarningIcon(force: Boolean) {
        // force skips the mode check so that setShowIcon can reveal the icon while already in
        // WARNING; without it, the icon is shown only on the switch into WARNING.
        if ((mode != Mode.WARNING || force) && showIcon) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            constraintSet.setVisibility(R.id.ivWarning, View.VISIBLE)
            TransitionManager.beginDelayedTransition(this, null)
            constraintSet.applyTo(this)
        }
    }

    fun showNormal() {
        if (mode != Mode.NORMAL) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            constraintSet.setVisibility(R.id.ivWarning, View.INVISIBLE)

            TransitionManager.beginDelayedTransition(this, null)
            constraintSet.applyTo(this)
        }

        binding.ivFlashingDot.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.flashing_dot_ok))
        // Passing null removes the tap handler, so taps in NORMAL never reach clickListener.
        setOnClickListener(null)
        mode = Mode.NORMAL
    }

    /** The video preview's names: the dot blinks its warning (slow video) or shows all is well. */
    fun startBlinking() = showWarning()

    fun stopBlinking() = showNormal()

    fun showWarning() {
        updateWarningIcon(false)
        binding.ivFlashingDot.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.warning))
        setOnClickListener { clickListener?.onWarningClick() }
        mode = Mode.WARNING
    }

    // endregion
}
