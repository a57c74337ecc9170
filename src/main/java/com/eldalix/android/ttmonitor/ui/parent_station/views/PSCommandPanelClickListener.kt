/*
 * Forwards a click to the fragment's togglePanel, and every variant value leads to that same call.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.view.View

class PSCommandPanelClickListener(val fragment: PSCommandPanelFragment, val variant: Int) : View.OnClickListener {
    public override fun onClick(v: View?) {
        when (variant) {
            0 -> fragment.togglePanel()
            else -> fragment.togglePanel()
        }
    }
}
