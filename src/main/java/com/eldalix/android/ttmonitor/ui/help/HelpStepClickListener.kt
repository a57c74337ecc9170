/*
 * Handles taps in a three-step help screen: action 0 pops the back stack to leave the screen, and
 * any other value opens a feedback mail using the subject the fragment provides.
 */
package com.eldalix.android.ttmonitor.ui.help

import android.view.View
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.utils.UserFeedbackUtils

class HelpStepClickListener(
    private val fragment: BaseThreeStepsHelpFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (val action = action) {
            0 -> fragment.findNavController().popBackStack()
            else -> UserFeedbackUtils.openFeedbackMailto(fragment.requireActivity(), fragment.getFeedbackSubject())
        }
    }
}
