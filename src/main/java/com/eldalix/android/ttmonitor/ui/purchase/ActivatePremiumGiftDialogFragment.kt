package com.eldalix.android.ttmonitor.ui.purchase

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.AbstractPopupDialogFragment
import com.eldalix.ttm.backend.common.tasks.gifts.PremiumGiftFunctionality

/**
 * Offers to redeem the premium gift of the "referralId" argument; Activate redeems it through the
 * cloud, Cancel goes to the hosting fragment as the pressed button and this dialog's tag.
 */
class ActivatePremiumGiftDialogFragment : AbstractPopupDialogFragment() {

    val referralId: String
        get() = requireArguments().getString("referralId").orEmpty()

    override fun getTitle(): String = getString(R.string.share_premium_promotion_title)
    override fun getMessage(): String = getString(R.string.activate_premium_gift_message)
    override fun getPrimaryButtonText(): String = getString(R.string.button_activate_gift)
    override fun getSecondaryButtonText(): String = getString(R.string.button_cancel)

    override fun handleButtonClick(buttonId: Int) =
        if (buttonId != R.id.dialogPrimaryButton) super.handleButtonClick(buttonId)
        else activatePromotion { PremiumGiftFunctionality.getInstance().redeemPremiumGift(referralId, it) }
}
