package com.eldalix.android.ttmonitor.core.purchases

import com.android.billingclient.api.Purchase
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.AbstractPopupDialogFragment
import com.eldalix.ttm.backend.common.tasks.purchases.SubscriptionVerificationResult

/**
 * Finishes a verified subscription purchase: tells the user the purchase went through and then
 * the hosting fragment (a [FinishPurchaseFlowListener]) that the flow is over.
 */
class PurchaseFlow : AbstractPopupDialogFragment() {

    interface FinishPurchaseFlowListener {
        fun onPurchaseFlowFinished() {}
    }

    class PurchaseData(
        val purchase: Purchase,
        val result: SubscriptionVerificationResult,
        val isRestore: Boolean,
        val isGift: Boolean,
    )

    var purchaseData: PurchaseData? = null

    override fun getTitle(): String = getString(R.string.purchase_completed_title)
    override fun getMessage(): String = getString(R.string.purchase_completed_message)
    override fun getPrimaryButtonText(): String = getString(R.string.button_ok)

    override fun handleButtonClick(buttonId: Int) {
        val listener = parentFragment as? FinishPurchaseFlowListener
        super.handleButtonClick(buttonId)
        listener?.onPurchaseFlowFinished()
    }

    companion object {
        @JvmStatic
        fun newInstance(purchaseData: PurchaseData): PurchaseFlow =
            PurchaseFlow().apply { this.purchaseData = purchaseData }
    }
}
