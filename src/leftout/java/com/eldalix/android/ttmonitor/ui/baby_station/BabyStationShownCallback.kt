/*
 * On a true result with the fragment still alive, queues step 3 on the UI thread, which starts the
 * camera unless the fragment is stopping. A false result or a missing activity does nothing.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback

class BabyStationShownCallback(
    private val fragment: BabyStationFragment,
) : BoolCallback {
    override fun onResult(isShown: Boolean) {
        if (!isShown || !fragment.isAlive()) return
        fragment.activity?.runOnUiThread(BabyStationRunnable(fragment, 3))
    }
}
