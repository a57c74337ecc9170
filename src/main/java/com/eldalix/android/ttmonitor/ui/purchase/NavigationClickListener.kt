package com.eldalix.android.ttmonitor.ui.purchase

import android.view.View

/** The premium screen's toolbar navigation (kind 1): closes the screen. Written from its caller. */
class NavigationClickListener(private val fragment: BasePremiumFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.closeScreen()
    }
}
