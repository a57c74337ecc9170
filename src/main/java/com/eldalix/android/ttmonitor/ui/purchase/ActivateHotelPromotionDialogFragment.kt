package com.eldalix.android.ttmonitor.ui.purchase

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.AbstractPopupDialogFragment

/**
 * Offers to activate the hotel promotion; the choice goes to the hosting fragment as the pressed
 * button and this dialog's tag.
 */
open class ActivateHotelPromotionDialogFragment : AbstractPopupDialogFragment() {

    override fun getTitle(): String = getString(R.string.promo_hotels_title)
    override fun getMessage(): String = getString(R.string.activate_hotel_promotion_message)
    override fun getPrimaryButtonText(): String = getString(R.string.button_activate_hotel_promotion)
    override fun getSecondaryButtonText(): String = getString(R.string.button_cancel)
}
