/*
 * Shows a full-screen dialog while a promo code taken from the launching link is redeemed through
 * the shared BillingManager. On each resume the fragment registers itself as a listener and starts
 * redemption; on pause it unregisters, so results are only received while it is in the foreground.
 * Of the listener callbacks, only the three redeem outcomes do anything: each shows a dialog whose
 * OK button opens MainActivity.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.billingclient.api.Purchase
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.MainActivity
import com.eldalix.android.ttmonitor.core.purchases.BillingManager
import com.eldalix.android.ttmonitor.core.purchases.InAppPurchaseError
import com.eldalix.android.ttmonitor.extensions.setupWithView
import com.eldalix.android.ttmonitor.helpers.BackButtonListener
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.utils.TimeUtilities
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.app.tasks.purchases.SubscriptionVerificationResult

class ActivatingCodeDialogFragment : BaseDialogFragment(), BackButtonListener, BillingManager.Listener {
    companion object

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.MyMaterialTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_activating_code_dialog, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Removed here to pair with the addListener in onResume, so BillingManager does not call
        // back into a paused fragment.
        BillingManager.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the foreground starts another redemption. If the
        // activity, intent, data or parameter is missing, the chain yields null and toString
        // passes the text "null" as the code.
        BillingManager.let { manager ->
            manager.addListener(this)
            // The promo code comes from the "value" query parameter of the launching intent's data
            manager.redeemPromoCode(
                activity
                    ?.intent
                    ?.data
                    ?.getQueryParameter("value")
                    .toString()
            )
        }
    }

    /**
     * Returns true in every case, whatever the redemption state.
     */
    override fun handleBack(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setupWithView(view)
    }

    override fun onRedeemSuccessful(success: Boolean) {
        // The success flag is not read. The expiry date comes from the current cloud account, and
        // the !! throws if there is none.
        val validUntil = CloudAccount.current()!!.userSubscription.expirationDate
        // Not cancelable, so the user can only leave by pressing OK, which opens MainActivity.
        CommonDialog.showRedDialog(
            requireActivity(),
            getString(R.string.dialog_promo_success_title),
            getString(R.string.dialog_promo_success_message, TimeUtilities.formatDate(validUntil)),
            getString(R.string.button_ok), icon = R.drawable.ic_dialog_promo_code_success_circled,
            onPositive = { MainActivity.startFromActivity(requireContext(), false) },
            cancelable = false,
        )
    }

    override fun onRedeemFailed() {
        // Shows the error dialog's default texts; OK still leads to MainActivity.
        CommonDialog.showErrorDialog(requireActivity(), onPositive = { MainActivity.startFromActivity(requireContext(), false) })
    }

    override fun onRedeemInvalidCode() {
        CommonDialog.showErrorDialog(
            requireActivity(),
            getString(R.string.invalid_promo_code_title),
            getString(R.string.invalid_promo_code_message),
            onPositive = { MainActivity.startFromActivity(requireContext(), false) },
        )
    }

    /**
     * The remaining callbacks are required by BillingManager.Listener but not needed here.
     */
    override fun onBillingReady() {
    }

    override fun onSubscriptionChanged() {
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onPurchaseError(error: InAppPurchaseError) {
    }

    override fun onPurchaseCanceled() {
    }

    override fun onError(error: Exception) {
    }

    override fun onPurchaseVerified(purchase: Purchase, result: SubscriptionVerificationResult) {
        super.onPurchaseVerified(purchase, result)
    }

    override fun onPurchasesRestored() {
    }
}
