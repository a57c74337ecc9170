/*
 * Adapts one ErrorCallback to several targets. The integer kind fixed at construction picks how
 * target is cast and what onError does. Kinds 0 and 1 update fragment UI after a load or a share
 * ends, kind 2 finishes a WebRTC network test as an issue, and kind 3 starts a cloud account sync
 * before forwarding to a wrapped ErrorCallback. Any other value calls a SimpleCallback. kind and
 * target must match, because a mismatched pair fails with ClassCastException at the cast when
 * onError runs.
 */
package com.eldalix.android.ttmonitor.ui.activity_log

import android.view.View
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.share.BaseShareFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.common.networking.NetworkTestCaseResult
import com.eldalix.ttm.backend.common.networking.webrtc.WebRtcNetworkTest
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CommonCloudAccountSyncItemConfiguration

class ErrorResultHandler(
    val kind: Int,
    val target: Any
) : ErrorCallback {

    override fun onError(error: Exception?) {
        when (kind) {
            0 -> {
                val fragment = target as MonitoringActivityLogFragment
                // On failure the fragment is closed first, with dismiss on tablets or by popping
                // the navigation back stack otherwise, and then the error dialog is shown on its
                // activity.
                if (error != null) {
                    if (AndroidUtils.isTablet(fragment.resources)) {
                        fragment.dismiss()
                    } else {
                        fragment.findNavController().popBackStack()
                    }
                    CommonDialog.PredefinedDialogs.showErrorDialog(
                        fragment.requireActivity(),
                        fragment.getString(R.string.activity_log_load_failed_title),
                        fragment.getString(R.string.message_try_later)
                    )
                } else {
                    // Success only swaps the loading view for the list; the list content is not
                    // touched here.
                    fragment.binding.loadingView.visibility = View.GONE
                    fragment.binding.recyclerView.visibility = View.VISIBLE
                }
            }
            1 -> {
                val fragment = target as BaseShareFragment
                // Nothing happens unless the fragment is added. Then sharing finishes, and an
                // ActivityLogDetailFragment parent is notified whether or not error is null.
                if (fragment.isAdded) {
                    fragment.finishSharing()

                    if (error != null) {
                        CommonDialog.PredefinedDialogs.showErrorDialog(fragment.requireActivity())
                    } else {
                        fragment.dismiss()
                    }
                    (fragment.parentFragment as? ActivityLogDetailFragment)?.onShareFinished()
                }
            }
            2 -> {
                val test = target as WebRtcNetworkTest

                // A null error leaves the test running; only a failure finishes it, with ISSUE as
                // the result.
                if (error != null) {
                    test.finish(NetworkTestCaseResult.ISSUE)
                }
            }
            3 -> {
                val callback = target as ErrorCallback

                // A sync starts only on success, before the wrapped callback runs. That callback
                // receives the error either way.
                if (error == null) {
                    CloudAccountSyncManager.instance.syncItem(CommonCloudAccountSyncItemConfiguration.CLOUD_ACCOUNT, null)
                }

                callback.onComplete(error)
            }
            else -> {
                // For any other kind the error is dropped, and onDone runs the same way whether
                // error is null or not.
                val callback = target as SimpleCallback
                callback.onDone()
            }
        }
    }
}
