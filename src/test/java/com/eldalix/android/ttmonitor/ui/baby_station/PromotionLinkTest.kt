package com.eldalix.android.ttmonitor.ui.baby_station

import android.content.Intent
import android.net.Uri
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.DeepLinkActivity
import com.eldalix.android.ttmonitor.ui.settings.AppScreens
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.tap
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.textViews
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitFor
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * A promotion link's offer, activated through the cloud, whose classes ship empty: a gift link's
 * gift is not found. The app shows a pending link once setup is done (a paired phone) and one of
 * its stations opens.
 */
@RunWith(RobolectricTestRunner::class)
class PromotionLinkTest : PairedBabyStationTest() {

    @Test
    fun aGiftLinksOfferIsNotFound() {
        val hub = AppScreens.start(online = true)
        val baby = openBabyStation(hub) {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1/promotion?type=gift&referralId=" + UUID.randomUUID()))
            // The link's activity keeps it pending and brings the app up (its start intent is taken here).
            shadowOf(Robolectric.buildActivity(DeepLinkActivity::class.java, link).setup().get()).nextStartedActivity
        }
        tap(baby, baby.getString(R.string.button_redeem_offer))
        tap(baby, baby.getString(R.string.button_activate_gift))
        waitFor("the cloud's answer") { textViews(baby, baby.getString(R.string.invalid_promo_code_title)).isNotEmpty() }
        assertEquals(1, textViews(baby, baby.getString(R.string.invalid_promo_code_message)).size)
        assertFalse(CloudAccount.isCurrentPremium())
    }
}
