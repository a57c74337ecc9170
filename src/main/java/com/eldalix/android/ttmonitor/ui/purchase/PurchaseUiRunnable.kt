package com.eldalix.android.ttmonitor.ui.purchase

import android.view.View
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.purchases.InAppPurchaseError
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog

/**
 * The premium screen's work on the main thread: kind 0 the prices could not be loaded (the
 * spinner stops, Play's error is shown), kind 1 the account became premium (the screen tells so
 * and closes). Written from its callers.
 */
class PurchaseUiRunnable(private val fragment: BasePremiumFragment, private val kind: Int) : Runnable {
    override fun run() {
        if (!fragment.isAdded) return
        val activity = fragment.requireActivity()
        when (kind) {
            0 -> {
                fragment.progressBar.visibility = View.GONE
                val error = InAppPurchaseError.PlayStoreIssue
                CommonDialog.PredefinedDialogs.showInfoDialog(activity, error.errorTitle, error.errorMessage)
            }
            else -> CommonDialog.showDialog(
                activity,
                activity.getString(R.string.premium_title),
                activity.getString(R.string.already_premium_dialog_message),
                onPositiveButtonClicked = { fragment.closeScreen() },
                cancelable = false
            )
        }
    }
}
