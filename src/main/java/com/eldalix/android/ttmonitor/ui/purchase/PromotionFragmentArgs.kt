package com.eldalix.android.ttmonitor.ui.purchase

import android.os.Bundle
import androidx.navigation.NavArgs
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotion

/**
 * Arguments of the promotion screen: the offered promotion, under "promo" (the key MainFragment
 * also uses).
 */
data class PromotionFragmentArgs(
    val promo: Promotion
) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putSerializable("promo", this.promo)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PromotionFragmentArgs {
            bundle.classLoader = PromotionFragmentArgs::class.java.classLoader
            val promo = bundle.getSerializable("promo") as Promotion?
                ?: throw IllegalArgumentException("Required argument \"promo\" is missing and does not have an android:defaultValue")
            return PromotionFragmentArgs(promo)
        }
    }
}
