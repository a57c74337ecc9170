package com.eldalix.android.ttmonitor.ui.purchase

import com.eldalix.ttm.backend.common.tasks.purchases.promotions.HotelTabletPromotion

/**
 * The hotel promotion offered on a Betterspace hotel tablet; the tablet's promotion comes as the
 * "promotion" argument.
 */
class ActivateBetterSpacePromotionDialogFragment : ActivateHotelPromotionDialogFragment() {

    val promotion: HotelTabletPromotion
        get() = requireArguments().getSerializable("promotion") as HotelTabletPromotion
}
