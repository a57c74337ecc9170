package com.eldalix.android.ttmonitor.ui.purchase

import com.eldalix.ttm.backend.common.tasks.purchases.promotions.HotelTabletPromotion
import com.eldalix.ttm.backend.monitors.tasks.hotels.HotelsCloudCode

/**
 * The hotel promotion offered on a Betterspace hotel tablet; the tablet's promotion comes as the
 * "promotion" argument.
 */
class ActivateBetterSpacePromotionDialogFragment : ActivateHotelPromotionDialogFragment() {

    val promotion: HotelTabletPromotion
        get() = requireArguments().getSerializable("promotion") as HotelTabletPromotion

    override fun activate(viewModel: BaseActivatePromotionViewModel) =
        HotelsCloudCode.activateHotelPromotion(promotion.manufacturer, promotion.model, viewModel)
}
