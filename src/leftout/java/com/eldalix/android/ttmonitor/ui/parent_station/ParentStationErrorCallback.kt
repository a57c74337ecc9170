/*
 * Handles the results of several asynchronous parent-station operations through one ErrorCallback,
 * picking the reaction by the branch number given at construction. Each branch casts owner and
 * argument to its own types, so a mismatched pairing fails with a ClassCastException only when the
 * result arrives. A null exception means success: branches 0 and 1 update fragment UI only while
 * the fragment is added, branch 2 answers a redeem-code callback and logs an analytics event, and
 * the last two adjust a model or a count before forwarding the result.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.os.Bundle
import android.util.TypedValue
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.dialogs.PremiumPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.rewards.RewardsOverviewFragment
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.common.tasks.purchases.RedeemCodeCallback
import com.eldalix.ttm.backend.common.tasks.purchases.RedeemCodeError
import com.eldalix.ttm.backend.common.tasks.rewards.Reward
import com.eldalix.ttm.backend.monitors.tasks.activitylog.history.ActivityLogFinishedSessionModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.history.ActivityLogListFunctionality
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ListeningModeFunctionality
import java.util.Date

class ParentStationErrorCallback(private val owner: Any, private val branch: Int, private val argument: Any) : ErrorCallback {
    override fun onError(e: Exception?) {
        when (branch) {
            0 -> {
                val fragment = owner as PSEveryNoiseFragment
                val functionality = argument as ListeningModeFunctionality
                // The result can arrive after the fragment is detached, and requireActivity would
                // then throw, so nothing happens in that case.
                if (fragment.isAdded) {
                    if (e == null) {
                        val circleView = fragment.binding.circleView
                        val listener = StartListenEveryNoiseListener(functionality)
                        // Start the circle animation
                        val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, circleView.displayMetrics)
                        // The circle fills the view: a height of 230 gives an outer radius of 115
                        // and an inner radius of 115 / 2.3 = 50, drawn with a 2 dp stroke
                        // converted to pixels.
                        circleView.outerRadius = circleView.height / 2
                        circleView.innerRadius = circleView.outerRadius / 2.3f
                        circleView.circlePaint.strokeWidth = strokeWidth
                        circleView.listener = listener
                        // The finished flag and start time are set before the runnable is posted
                        // so they are in place when it first runs.
                        circleView.finished = false
                        circleView.startTime = Date().time
                        circleView.animationHandler.post(circleView.animationRunnable)
                    } else {
                        // On failure the screen is left first; the error dialog is given the
                        // activity, not the fragment being popped, so it can still show.
                        fragment.findNavController().popBackStack()
                        CommonDialog.PredefinedDialogs.showErrorDialog(fragment.requireActivity(), fragment.getString(R.string.listening_mode_failed_title))
                    }
                }
            }
            1 -> {
                val fragment = owner as RewardsOverviewFragment
                val reward = argument as Reward
                if (fragment.isAdded) {
                    // The progress indicator is hidden before branching so it goes away on both
                    // outcomes; progressHelper must be non-null here.
                    fragment.progressHelper!!.hide()
                    if (e != null) {
                        CommonDialog.PredefinedDialogs.showErrorDialog(fragment.requireActivity())
                    } else {
                        val popup = PremiumPopupDialogFragment()
                        val bundle = Bundle()
                        bundle.putString("dialog_type", "REWARD_ACTIVATED")
                        bundle.putInt("days_duration", reward.durationDays)
                        popup.arguments = bundle
                        popup.show(fragment.parentFragmentManager, null)
                    }
                }
            }
            2 -> {
                val callback = argument as RedeemCodeCallback
                if (e != null) {
                    callback.onRedeemCodeResult(RedeemCodeError.FAILED)
                } else {
                    callback.onRedeemCodeResult(null)
                }

                val params = HashMap<String, Any>()
                AnalyticsEventLogger.getInstance().logEvent("premium_activated", params)
            }
            3 -> {
                val model = owner as ActivityLogFinishedSessionModel
                val callback = argument as ErrorCallback
                if (e == null) {
                    model.shareUrl = null
                    model.shareExpiry = null
                }
                callback.onResult(e)
            }
            else -> {
                val functionality = owner as ActivityLogListFunctionality
                val callback = argument as ErrorCallback
                if (e != null) {
                    callback.onResult(e)
                } else {
                    // Success removes one entry, so the count drops by one.
                    --functionality.totalCount
                    callback.onResult(null)
                }
            }
        }
    }
}
