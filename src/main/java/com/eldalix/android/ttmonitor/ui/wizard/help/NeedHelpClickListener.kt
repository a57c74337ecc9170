/*
 * Routes a click to the feedback mail, the wizard close, or back navigation on
 * WizardNeedHelpFragment, choosing by the action code fixed at construction.
 */
package com.eldalix.android.ttmonitor.ui.wizard.help

import android.view.View
import com.eldalix.android.ttmonitor.utils.UserFeedbackUtils

/**
 * [action]: 0 opens support feedback, 1 closes the wizard, anything else navigates back.
 */
class NeedHelpClickListener(
    private val fragment: WizardNeedHelpFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // The "howto" argument is passed with the activity to openFeedbackMailto.
            0 -> UserFeedbackUtils.openFeedbackMailto(fragment.requireActivity(), "howto")
            1 -> fragment.closeWizard()
            else -> fragment.navigateBack()
        }
    }
}
