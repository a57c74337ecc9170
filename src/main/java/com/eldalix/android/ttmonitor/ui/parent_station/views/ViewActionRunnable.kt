/*
 * Runs one posted view action chosen by variant, casting viewGroup to the type that branch needs.
 * Variant 0 sets up the button bar's transition, then calls setLightButtonVisible(false, true).
 * Variant 1 starts the bar's animator if one exists. Any other variant removes an attached popup
 * from its parent.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.view.ViewGroup
import android.view.ViewParent

class ViewActionRunnable(val viewGroup: ViewGroup, val variant: Int) : Runnable {
    public override fun run() {
        when (variant) {
            0 -> {
                val view: PSButtonBarView = viewGroup as PSButtonBarView
                view.setupLayoutTransition()
                view.setLightButtonVisible(false, true)
            }
            1 -> {
                val view: PSButtonBarView = viewGroup as PSButtonBarView
                view.animator?.start()
            }
            else -> {
                val view: BaseSelectorPopup = viewGroup as BaseSelectorPopup
                if ((view.isAttachedToWindow())) {
                    val parent: ViewParent? = view.getParent()
                    (parent as ViewGroup).removeView(view)
                }
            }
        }
    }
}
