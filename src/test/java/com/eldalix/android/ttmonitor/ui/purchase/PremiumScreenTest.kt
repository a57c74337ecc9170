package com.eldalix.android.ttmonitor.ui.purchase

import androidx.fragment.app.FragmentActivity
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.settings.AppScreens
import com.eldalix.android.ttmonitor.ui.views.PurchaseButton
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The hub's "Upgrade to Premium" opens the premium offer: the plan Play lists, with the trial the
 * backend's product gives (getAvailableInAppPurchases). Buying it, the store answers unpaid: the
 * screen tells of Play's error and the account stays free (FREEMIUM).
 */
@RunWith(RobolectricTestRunner::class)
class PremiumScreenTest {

    @Before
    fun freshProcess() = AppScreens.freshProcess()

    @After
    fun noStore() {
        PlayStore.install(null)
        CloudAccount.premiumCache = null
    }

    private val store = PlayStore.install(PlayStore())!!

    /** From the app's start: the hub's "Upgrade to Premium", then the offer once Play and the backend answered. */
    private fun openOffer(): Pair<FragmentActivity, DefaultPremiumFragment> {
        val activity = AppScreens.start(online = true)
        AppScreens.tap(activity, activity.getString(R.string.button_upgrade_to_premium))
        val premium = AppScreens.waitForScreen<DefaultPremiumFragment>(activity)
        AppScreens.waitFor("the plans") { premium.annualButton.isShown }
        return activity to premium
    }

    @Test
    fun upgradeShowsTheOfferAndABuyLeavesTheAccountUnpaid() {
        val (activity, premium) = openOffer()
        val annual = premium.annualButton as PurchaseButton
        assertEquals("1 week free", annual.title)
        assertEquals("then \$29.99/\u200byear", annual.subtitle)
        assertEquals("Save 0%", premium.saveView.text.toString())

        annual.performClick()
        AppScreens.waitFor("Play's answer") {
            AppScreens.textViews(activity, activity.getString(R.string.purchase_google_play_error_text)).isNotEmpty()
        }
        assertEquals(1, store.purchaseAttempts)
        assertFalse(CloudAccount.isCurrentPremium())
        assertEquals(CloudAccountType.FREEMIUM, CloudAccount.getCurrentAccount()!!.accountType)
        assertEquals(premium, AppScreens.shown(activity))
    }

    /** An account that became premium meanwhile buys nothing: it is told so, and OK closes the offer. */
    @Test
    fun aPremiumAccountIsToldInsteadOfBuying() {
        val (activity, premium) = openOffer()
        CloudAccount.premiumCache = true
        premium.annualButton.performClick()
        AppScreens.waitFor("told") {
            AppScreens.textViews(activity, activity.getString(R.string.already_premium_dialog_message)).isNotEmpty()
        }
        AppScreens.tap(activity, activity.getString(R.string.button_ok))
        AppScreens.waitFor("the hub again") { AppScreens.shown(activity) !is DefaultPremiumFragment }
        assertEquals(0, store.purchaseAttempts)
    }
}
