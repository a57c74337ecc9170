/*
 * Each instance keeps a strong reference to its fragment until it runs. Only caseId 0 and 1 have
 * their own branches; any other value, including negatives, refreshes the WebRTC info.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import androidx.navigation.ActionOnlyNavDirections

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.navigateTo
import com.eldalix.android.ttmonitor.ui.dialogs.welcome_tips.ParentWelcomeBottomSheetDialog

// Runs one of the parent station fragment's deferred UI actions, selected by caseId.
class ParentStationActionRunnable(val fragment: ParentStationFragment, val caseId: Int): Runnable {

    override fun run() {
        when (caseId) {
            0 -> fragment.run {
                navigateTo(ActionOnlyNavDirections(R.id.action_parentStationFragment_to_notificationsDisabledFragment), null)
            }
            1 -> fragment.run {
                // The sheet goes on the fragment's childFragmentManager, so it belongs to this
                // fragment rather than to the activity.
                ParentWelcomeBottomSheetDialog().show(childFragmentManager, ParentWelcomeBottomSheetDialog.TAG)
            }
            else -> fragment.run {
                updateWebRtcInfo()
            }
        }
    }

}
