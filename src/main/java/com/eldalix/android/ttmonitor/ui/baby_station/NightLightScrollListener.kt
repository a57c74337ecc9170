/*
 * Restarts the fragment's functionality timer on every scroll change of the watched view, ignoring
 * the scroll offsets.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import android.view.View

class NightLightScrollListener(
    private val fragment: NightLightFragment
) : View.OnScrollChangeListener {

    override fun onScrollChange(
        v: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        with(fragment) {
            functionality.resetTimer()
        }
    }
}
