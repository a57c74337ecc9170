package com.eldalix.android.ttmonitor.ui.purchase

import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.settings.AppScreens
import com.eldalix.android.ttmonitor.ui.views.PurchaseButton
import com.eldalix.android.ttmonitor.utils.TimeUtilities
import com.eldalix.ttm.backend.LocalBackend
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID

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

    /** The premium menu's "Enter promo code" with this code, then Activate: the outcome's dialog shows, OK closes it. */
    private fun redeem(activity: FragmentActivity, premium: DefaultPremiumFragment, code: String, title: Int, message: String) {
        premium.toolbarView.touchables.single { it.contentDescription == activity.getString(R.string.btn_more) }.performClick()
        AppScreens.tap(activity, activity.getString(R.string.enter_promo_code_title))
        AppScreens.waitFor("the code's field") { AppScreens.textViews(activity, "").any { it is EditText } }
        AppScreens.textViews(activity, "").filterIsInstance<EditText>().single().setText(code)
        AppScreens.tap(activity, activity.getString(R.string.button_redeem))
        AppScreens.tap(activity, activity.getString(R.string.button_activate))
        AppScreens.waitFor("the outcome") { AppScreens.textViews(activity, activity.getString(title)).isNotEmpty() }
        assertEquals(1, AppScreens.textViews(activity, message).size)
        AppScreens.tap(activity, activity.getString(R.string.button_ok))
    }

    /**
     * The premium menu's promo code: an unknown code is invalid; a code the cloud holds (added here,
     * as none ships) gives Premium until its end and joins "used_codes"; the same code again is used.
     */
    @Test
    fun aPromoCodeFromThePremiumMenuGivesPremiumOnce() {
        val (activity, premium) = openOffer()
        redeem(activity, premium, "SPRING", R.string.invalid_promo_code_title, activity.getString(R.string.invalid_promo_code_message))
        assertFalse(CloudAccount.isCurrentPremium())

        val code = "SPRING-" + UUID.randomUUID().toString().take(8)
        val endsAt = Instant.now().plusSeconds(30L * 24 * 3600).toEpochMilli()
        LocalBackend.database().use { database ->
            database.prepareStatement("INSERT INTO \"PromoCode\" (\"objectId\", code, \"endsAt\") VALUES (?, ?, ?)").use {
                it.setString(1, UUID.randomUUID().toString().take(10))
                it.setString(2, code)
                it.setObject(3, OffsetDateTime.ofInstant(Instant.ofEpochMilli(endsAt), ZoneOffset.UTC))
                assertEquals(1, it.executeUpdate())
            }
        }
        redeem(activity, premium, code, R.string.dialog_promo_success_title,
            activity.getString(R.string.dialog_promo_success_message, TimeUtilities.formatDate(endsAt)))
        assertTrue(CloudAccount.isCurrentPremium())
        assertEquals(CloudAccountType.PREMIUM, CloudAccount.getCurrentAccount()!!.accountType)
        assertEquals(endsAt, CloudAccount.getCurrentAccount()!!.subscription.expirationDate)
        assertEquals("[\"$code\"]", AppSession.getInstance().cloudSettings.getString("used_codes"))

        redeem(activity, premium, code, R.string.promotion_already_used_title, activity.getString(R.string.promotion_already_used_message))
        assertTrue(CloudAccount.isCurrentPremium())
    }
}
