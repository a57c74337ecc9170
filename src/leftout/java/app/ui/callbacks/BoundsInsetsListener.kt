/*
 * Applies system bar insets to a BoundsConstraintLayout each time insets are dispatched. Children
 * with one of the four bound ids get the insets as margins on their parent-constrained sides. If
 * there are no such children, the layout takes the insets as padding. The layout's appliedInsets
 * array keeps the last values, so a repeat dispatch with equal insets does nothing.
 */
package app.ui.callbacks

import android.content.Context
import android.view.View
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import com.eldalix.android.bibino.R
import com.eldalix.android.ttmonitor.view.BoundsConstraintLayout

class BoundsInsetsListener(
    val boundsLayout: BoundsConstraintLayout,
    val context: Context
) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsets): WindowInsets {
        val systemBars = WindowInsetsCompat.toWindowInsetsCompat(windowInsets)
            .getInsets(WindowInsetsCompat.Type.systemBars())
        // appliedInsets is indexed 0 left, 1 top, 2 right, 3 bottom, and is written only after
        // margins or padding are set.
        val appliedInsets = boundsLayout.appliedInsets
        val left = systemBars.left
        val top = systemBars.top
        val right = systemBars.right
        val bottom = systemBars.bottom
        // Nothing to do when the system bar insets did not change
        if (appliedInsets[0] == left && appliedInsets[1] == top && appliedInsets[2] == right
            && appliedInsets[3] == bottom
        ) {
            return windowInsets
        }
        // Direction comes from the context's configuration, not the view, and decides which
        // physical inset feeds start and end.
        val layoutDirection = context.resources.configuration.layoutDirection
        var hasBoundViews = false
        for (child in boundsLayout.children) {
            // Other children are skipped and do not count toward hasBoundViews.
            if (child.id != R.id.leftBound && child.id != R.id.rightBound
                && child.id != R.id.topBound && child.id != R.id.bottomBound
            ) {
                continue
            }
            val isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
            val params = child.layoutParams as ConstraintLayout.LayoutParams
            // Only sides constrained to the parent receive the inset as margin
            if (params.leftToLeft == ConstraintLayout.LayoutParams.PARENT_ID) {
                params.leftMargin = left
            }
            if (params.topToTop == ConstraintLayout.LayoutParams.PARENT_ID) {
                params.topMargin = top
            }
            if (params.rightToRight == ConstraintLayout.LayoutParams.PARENT_ID) {
                params.rightMargin = right
            }
            if (params.bottomToBottom == ConstraintLayout.LayoutParams.PARENT_ID) {
                params.bottomMargin = bottom
            }
            // Start and end map to physical sides, and in RTL start is the right edge: with insets
            // left 0 and right 24, a start-constrained child gets marginStart 24 and rightMargin
            // 24.
            if (params.startToStart == ConstraintLayout.LayoutParams.PARENT_ID) {
                if (isRtl) {
                    params.marginStart = right
                    params.rightMargin = right
                } else {
                    params.marginStart = left
                    params.leftMargin = left
                }
            }
            if (params.endToEnd == ConstraintLayout.LayoutParams.PARENT_ID) {
                if (isRtl) {
                    params.marginEnd = left
                    params.leftMargin = left
                } else {
                    params.marginEnd = right
                    params.rightMargin = right
                }
            }
            // The params object was edited in place, so requestLayout is what makes the new
            // margins take effect.
            child.requestLayout()
            hasBoundViews = true
        }
        // Without bound views the insets are applied as padding of the layout itself
        if (!hasBoundViews) {
            boundsLayout.setPadding(left, top, right, bottom)
        }
        // Recorded last so that the next dispatch with equal insets returns at the early check.
        appliedInsets[0] = left
        appliedInsets[1] = top
        appliedInsets[2] = right
        appliedInsets[3] = bottom
        boundsLayout.invalidate()
        boundsLayout.requestLayout()
        // The insets are returned unconsumed, so dispatch to child views continues with the same
        // values.
        return windowInsets
    }
}
