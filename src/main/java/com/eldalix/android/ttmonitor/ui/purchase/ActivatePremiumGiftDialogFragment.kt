package com.eldalix.android.ttmonitor.ui.purchase

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.AbstractPopupDialogFragment

/**
 * Offers to redeem the premium gift of the "referralId" argument; the choice goes to the hosting
 * fragment as the pressed button and this dialog's tag.
 */
class ActivatePremiumGiftDialogFragment : AbstractPopupDialogFragment() {

    val referralId: String
        get() = requireArguments().getString("referralId").orEmpty()

    override fun getTitle(): String = getString(R.string.share_premium_promotion_title)
    override fun getMessage(): String = getString(R.string.activate_premium_gift_message)
    override fun getPrimaryButtonText(): String = getString(R.string.button_activate_gift)
    override fun getSecondaryButtonText(): String = getString(R.string.button_cancel)
}
