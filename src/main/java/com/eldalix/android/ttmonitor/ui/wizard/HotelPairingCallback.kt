/*
 * Receives the pairing-code lookup result and link clicks for WizardHotelPairingFragment. An error
 * takes precedence and is shown through PairingErrorRunnable. Otherwise the progress dialog is
 * dismissed on the UI thread and a pairing request starts through the main fragment. If both
 * arguments are null, nothing happens.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import android.widget.TextView
import com.eldalix.android.ttmonitor.ui.common.WebViewFragment
import com.eldalix.ttm.backend.common.tasks.pairing.GetPairingCodeInfoError
import com.eldalix.ttm.backend.common.tasks.pairing.IPairingCodeInfoCallback
import com.eldalix.ttm.backend.common.tasks.xmpp.PairingCodeInfo
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class HotelPairingCallback(
    private val fragment: WizardHotelPairingFragment
) : IPairingCodeInfoCallback,
    BetterLinkMovementMethod.OnLinkClickListener {

    override fun onResult(pairingInfo: PairingCodeInfo?, error: GetPairingCodeInfoError?) {
        if (error != null) {
            fragment.activity?.runOnUiThread(PairingErrorRunnable(fragment, error, pairingInfo))
        } else if (pairingInfo != null) {
            fragment.activity?.runOnUiThread(DialogActionRunnable(fragment, 0))

            // Not wrapped in runOnUiThread, so this runs on the callback's thread, and it still
            // runs when activity is null.
            fragment.getMainFragment()?.requestPairing(null, pairingInfo)
        }
    }
    override fun onClick(textView: TextView, url: String): Boolean {
        WebViewFragment.newInstance(url).show(fragment.parentFragmentManager, "WebViewFragment")
        return true
    }
}
