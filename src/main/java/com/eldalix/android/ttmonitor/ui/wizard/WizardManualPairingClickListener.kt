/*
 * Handles the two buttons on the manual pairing screen: the action number fixed at construction
 * picks whether a click opens the enter-code screen or the show-code screen.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.navigate

class WizardManualPairingClickListener(
    private val fragment: WizardManualParingFragment,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            // Only action 0 leads to code entry; every other value, not just 1, shows the code.
            0 -> fragment.navigate(
                ActionOnlyNavDirections(R.id.action_wizardManualParingFragment_to_wizardEnterCodeFragment),
                null
            )
            else -> fragment.navigate(
                ActionOnlyNavDirections(R.id.action_wizardManualParingFragment_to_wizardShowCodeFragment),
                null
            )
        }
    }
}
