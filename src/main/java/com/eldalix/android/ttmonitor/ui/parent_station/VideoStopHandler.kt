/*
 * A suspending sequence run from a coroutine: wait 250 ms, toggle video through the preview
 * fragment's onVideoClick, wait 300 ms, then show the unlimited-video premium screen for freemium
 * accounts.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import androidx.fragment.app.Fragment
import com.eldalix.android.ttmonitor.ui.purchase.FreemiumBannerType
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import kotlinx.coroutines.delay

class VideoStopHandler(private val previewVideoFragment: PSPreviewVideoFragment, private val parentStationFragment: Fragment) {

    suspend operator fun invoke() {
        // delay is cancellable, so cancelling the coroutine during either wait skips all remaining
        // steps.
        delay(250)
        previewVideoFragment.onVideoClick()
        delay(300)

        if (CloudAccount.isFreemium()) {
            PremiumFragmentNavigator.show(parentStationFragment, FreemiumBannerType.UNLIMITED_VIDEO, null)
        }
    }
}
