package com.eldalix.android.ttmonitor.core.ads

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Ads: an unfilled banner gives way to the premium offer; consent that is not required lets ads start. */
@RunWith(RobolectricTestRunner::class)
class AdMobManagerTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun unfilledBannerShowsThePremiumOffer() {
        val container = FrameLayout(activity)
        activity.setContentView(container)
        AdMobManager.showAdaptiveBanner(AdBanner.SelectStation, activity, container, Color.BLUE)
        assertTrue(container.getChildAt(0) is AdView)
        assertEquals(Color.BLUE, (container.background as ColorDrawable).color)

        ShadowLooper.idleMainLooper()
        assertEquals(2, container.childCount)
        assertTrue(container.getChildAt(1) is ImageView)
        assertEquals(Color.rgb(0xFE, 0xF0, 0xF0), (container.background as ColorDrawable).color)
    }

    @Test
    fun consentNotRequiredStartsAds() {
        AdMobManager.requestConsent(activity, true)
        ShadowLooper.idleMainLooper()
        assertEquals(4, MobileAds.getRequestConfiguration().testDeviceIds.size)
    }
}
