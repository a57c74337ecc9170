/*
 * Routes wizard button clicks by type. Type 0 asks the main fragment to pop back if needed, types
 * 1 to 3 dismiss it, and type 1 also clears the global pairing-in-progress flag.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import android.view.View
import com.eldalix.android.ttmonitor.activity.BaseConnectedFragmentActivity
import com.eldalix.android.ttmonitor.extensions.navigateSafe

class WizardClickListener(val fragment: WizardBaseFragment, val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            // When mainFragment() is null, types 0 to 3 do nothing.
            0 -> {
                fragment.mainFragment()?.popBackIfNeeded()
            }

            1 -> {
                fragment.mainFragment()?.dismiss()
                BaseConnectedFragmentActivity.pairingInProgress = false
            }

            2 -> {
                fragment.mainFragment()?.dismiss()
            }

            3 -> {
                fragment.mainFragment()?.dismiss()
            }

            else -> {
                // Any other type needs fragment to be a WizardNearbyDevicesFragment, and the cast
                // throws otherwise. It then opens manual pairing with isPairingOnly set to false.
                val nearbyDevicesFragment = fragment as WizardNearbyDevicesFragment
                nearbyDevicesFragment.navigateSafe(
                    WizardNearbyDevicesFragmentDirections.ActionWizardNearbyDevicesFragmentToWizardManualParingFragment(false),
                    null,
                )
                // The pending handlerRunnable is removed only when the fragment is added. Navigation has
                // already been requested either way.
                if (nearbyDevicesFragment.isAdded) {
                    nearbyDevicesFragment.handler.removeCallbacks(nearbyDevicesFragment.handlerRunnable)
                }
            }
        }
    }
}
