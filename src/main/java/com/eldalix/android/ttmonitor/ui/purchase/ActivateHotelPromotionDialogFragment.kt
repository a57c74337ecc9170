package com.eldalix.android.ttmonitor.ui.purchase

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.AbstractPopupDialogFragment
import com.eldalix.ttm.backend.monitors.tasks.hotels.HotelsCloudCode

/**
 * Offers to activate the hotel promotion; Activate activates it through the cloud, Cancel goes to
 * the hosting fragment as the pressed button and this dialog's tag.
 */
open class ActivateHotelPromotionDialogFragment : AbstractPopupDialogFragment() {

    override fun getTitle(): String = getString(R.string.promo_hotels_title)
    override fun getMessage(): String = getString(R.string.activate_hotel_promotion_message)
    override fun getPrimaryButtonText(): String = getString(R.string.button_activate_hotel_promotion)
    override fun getSecondaryButtonText(): String = getString(R.string.button_cancel)

    /** The hotel offer holds nothing to send; the tablet's offer sends its device. */
    open fun activate(viewModel: BaseActivatePromotionViewModel) =
        HotelsCloudCode.activateHotelPromotion(null, null, viewModel)

    override fun handleButtonClick(buttonId: Int) =
        if (buttonId != R.id.dialogPrimaryButton) super.handleButtonClick(buttonId) else activatePromotion(::activate)
}
