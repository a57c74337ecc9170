package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewbinding.ViewBinding
import com.eldalix.android.ttmonitor.view.BoundsConstraintLayout

/**
 * A selector that opens over the parent station's screen (camera, low-light mode): added to the
 * screen's root layout under the button it belongs to, with a dimmed background that closes it
 * when the selector is cancelable. A subclass gives its layout, its binding and the view that
 * holds its choices.
 */
abstract class BaseSelectorPopup(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    val binding: ViewBinding

    /** The view that holds the choices (placed under the anchor). */
    abstract val popupView: View

    /** The id of the popup in the screen's layout. */
    abstract val viewId: Int

    abstract fun createBinding(): ViewBinding

    abstract fun inflateLayout(inflater: LayoutInflater)

    init {
        @Suppress("LeakingThis")
        inflateLayout(layoutInflater)
        @Suppress("LeakingThis")
        binding = createBinding()
    }

    /** Closes the selector: it leaves the screen's layout. */
    fun dismiss() {
        (parent as? android.view.ViewGroup)?.removeView(this)
    }

    abstract class Builder {
        /** The screen's root layout the selector opens in. */
        var parentLayout: BoundsConstraintLayout? = null

        var container: BoundsConstraintLayout?
            get() = parentLayout
            set(value) {
                parentLayout = value
            }

        /** The button the selector belongs to; the choices open below it. */
        var anchorView: View? = null

        /** A tap outside the choices closes the selector. */
        var cancelable = true

        var dimBackground = true

        abstract fun build(context: Context): BaseSelectorPopup

        /** Builds the selector in the screen's layout and shows it there. */
        fun build(): BaseSelectorPopup {
            val layout = parentLayout ?: throw IllegalStateException("No layout to open the selector in")
            val popup = build(layout.context)
            popup.id = popup.viewId
            layout.addView(popup, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            if (dimBackground) popup.setBackgroundColor(DIM_COLOR)
            if (cancelable) popup.setOnClickListener { popup.dismiss() }
            anchorView?.let { anchor ->
                val location = IntArray(2)
                val layoutLocation = IntArray(2)
                anchor.getLocationInWindow(location)
                layout.getLocationInWindow(layoutLocation)
                val set = ConstraintSet()
                set.clone(popup)
                set.connect(popup.popupView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                    location[1] - layoutLocation[1] + anchor.height)
                set.applyTo(popup)
            }
            return popup
        }

        fun create(): BaseSelectorPopup = build()
    }

    companion object {
        private const val DIM_COLOR = 0x66000000
    }
}
