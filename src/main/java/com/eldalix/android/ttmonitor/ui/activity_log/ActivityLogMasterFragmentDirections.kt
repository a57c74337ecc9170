package com.eldalix.android.ttmonitor.ui.activity_log

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.eldalix.android.ttmonitor.R

/**
 * The list's two actions: a session's detail, and the explanation of how the log works.
 */
class ActivityLogMasterFragmentDirections private constructor() {
  companion object {
    fun actionActivityLogMasterFragmentToActivityLogDetailFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_activityLogMasterFragment_to_activityLogDetailFragment)

    fun actionActivityLogMasterFragmentToNoisesWereDeletedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_activityLogMasterFragment_to_noisesWereDeletedFragment)
  }
}
