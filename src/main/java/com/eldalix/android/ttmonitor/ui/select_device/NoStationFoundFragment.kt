package com.eldalix.android.ttmonitor.ui.select_device

import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.common.tasks.xmpp.RosterChangedListener

/**
 * The parent station's "no station found" page (destination `noStationFoundFragment`): no paired
 * baby station is monitoring. As soon as one is, the device selection shows it again.
 */
class NoStationFoundFragment : BaseFragment(R.layout.fragment_no_station_found) {

    private val rosterListener = RosterChangedListener {
        PlatformThreading.runOnMainThread { backWhenStationFound() }
    }

    override fun onStart() {
        super.onStart()
        AppSession.getInstance().xmppClient.roster.addListener(rosterListener)
        backWhenStationFound()
    }

    override fun onResume() {
        super.onResume()
        backWhenStationFound()
    }

    override fun onStop() {
        super.onStop()
        AppSession.getInstance().xmppClient.roster.removeListener(rosterListener)
    }

    private fun backWhenStationFound() {
        if (isResumedOrStarted() && AppSession.getInstance().xmppClient.roster.senderDevices.isNotEmpty()) {
            findNavController().popBackStack()
        }
    }

    private fun isResumedOrStarted() = lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)
}
