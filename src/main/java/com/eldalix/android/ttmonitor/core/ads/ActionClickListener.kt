package com.eldalix.android.ttmonitor.core.ads

import android.app.Activity
import android.view.View
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator

/**
 * Shared click listener; [action] selects how the click is handled for [target].
 */
class ActionClickListener(
    val action: Int, val target: Any
) : View.OnClickListener {

    /**
     * The action code pairs with one target type, and the target is cast with `as`: 0 opens the
     * premium screen from the activity.
     */
    override fun onClick(v: View) {

        when (action) {
            0 -> {
                PremiumFragmentNavigator.openPremium(target as Activity)
            }
        }
    }
}
