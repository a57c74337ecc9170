package com.eldalix.android.ttmonitor.ui.purchase

import android.os.Bundle
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.AbstractPopupDialogFragment
import com.eldalix.ttm.backend.common.tasks.purchases.InAppPurchaseService

/**
 * Offers to activate a promo code (typed in, or from a link or an offer); Activate redeems it
 * through the cloud, Cancel goes to the hosting fragment as the pressed button and this dialog's tag.
 */
class ActivatePromoCodeDialogFragment : AbstractPopupDialogFragment() {

    val promoCode: String
        get() = requireArguments().getString(ARG_PROMO_CODE).orEmpty()

    override fun getTitle(): String = getString(R.string.activate_promo_code_title)
    override fun getMessage(): String = getString(R.string.activate_promo_code_message, promoCode)
    override fun getPrimaryButtonText(): String = getString(R.string.button_activate)
    override fun getSecondaryButtonText(): String = getString(R.string.button_cancel)

    override fun handleButtonClick(buttonId: Int) =
        if (buttonId != R.id.dialogPrimaryButton) super.handleButtonClick(buttonId)
        else activatePromotion { InAppPurchaseService().redeemCode(promoCode, it) }

    companion object {
        private const val ARG_PROMO_CODE = "promoCode"

        @JvmStatic
        fun newInstance(promoCode: String): ActivatePromoCodeDialogFragment =
            ActivatePromoCodeDialogFragment().apply {
                arguments = Bundle().apply { putString(ARG_PROMO_CODE, promoCode) }
            }
    }
}
