package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The parent station's screen root: a ConstraintLayout that keeps its content inside the system
 * bars. The insets last applied (left, top, right, bottom) are kept in [appliedInsets]; the
 * selector pop-ups open inside this layout.
 */
class BoundsConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val appliedInsets = IntArray(4)
}
