package com.eldalix.android.ttmonitor.ui.wizard

import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import android.widget.TextView
import com.eldalix.android.ttmonitor.extensions.hideKeyboard
import com.eldalix.android.ttmonitor.extensions.launchInLifecycleScope
import com.eldalix.android.ttmonitor.ui.common.WebViewFragment
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountLogInCallback
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountLogInError
import com.eldalix.ttm.backend.common.tasks.pairing.GetPairingCodeInfoError
import com.eldalix.ttm.backend.common.tasks.pairing.IPairingCodeInfoCallback
import com.eldalix.ttm.backend.common.tasks.xmpp.PairingCodeInfo
import me.saket.bettermovementmethod.BetterLinkMovementMethod

/**
 * Callbacks shared by several wizard fragments.
 *
 * Each callback expects [fragment] to be the fragment type it serves.
 *
 * @param [fragment] wizard fragment the callbacks act on.
 */
class WizardFragmentCallbacks(
    private val fragment: WizardBaseFragment,
) : CloudAccountLogInCallback,
    IPairingCodeInfoCallback,
    BetterLinkMovementMethod.OnLinkClickListener {
    /**
     * [IPairingCodeInfoCallback.onPairingCodeInfo]
     */
    override fun onResult(
        info: PairingCodeInfo?,
        e: GetPairingCodeInfoError?,
    ) {
        (fragment as WizardEnterCodeFragment).apply {
            // An error takes precedence over info. When both are null, nothing happens.
            if (e != null) {
                launchInLifecycleScope(sendPairingErrorBlock(this, e, info))
            } else if (info != null) {
                launchInLifecycleScope(sendPairingSuccessBlock(this))
                // Pairing is requested only on success, after the success block is launched. It is
                // skipped when mainFragment() is null.
                // The answer comes on the network's thread; the wizard navigates on the main thread.
                PlatformThreading.runOnMainThread { mainFragment()?.requestPairing(null, info) }
            }
        }
    }

    /**
     * [CloudAccountLogInCallback.onLogInError]
     */
    override fun onLogInResult(error: CloudAccountLogInError?) {
        val createFamilyAccountFragment = (fragment as WizardCreateFamilyAccountFragment)

        // A null view means the fragment's UI is gone, so the error is dropped.
        if (createFamilyAccountFragment.view != null) {
            createFamilyAccountFragment.hideKeyboard()
            // The result is handled on the main thread, whichever thread called back. It is
            // skipped when activity is null.
            createFamilyAccountFragment.activity?.runOnUiThread(
                WizardResultRunnable(createFamilyAccountFragment, 0, error),
            )
        }
    }

    /**
     * [BetterLinkMovementMethod.OnLinkClickListener.p]
     */
    override fun onClick(textView: TextView, url: String): Boolean {
        (fragment as WizardWelcomeFragment)
            .let {
                WebViewFragment
                    .newInstance(url)
                    .show(it.childFragmentManager, "WebViewFragment")
            }
        return true
    }
}
