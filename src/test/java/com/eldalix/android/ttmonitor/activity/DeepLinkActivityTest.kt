package com.eldalix.android.ttmonitor.activity

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.eldalix.ttm.backend.common.deeplinks.DeepLinkHandler
import com.eldalix.ttm.backend.common.deeplinks.PromoCodeDeepLink
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A link to the app's site is routed, as the manifest declares, to the deep-link handler. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkActivityTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @After
    fun tearDown() {
        DeepLinkHandler.getInstance().pendingDeepLink = null
    }

    private fun open(link: String): DeepLinkActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.packageName)
        val target = context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(DeepLinkActivity::class.java.name, target)
        return Robolectric.buildActivity(DeepLinkActivity::class.java, intent).setup().get()
    }

    @Test
    fun promoLinkIsKeptPendingAndTheAppOpens() {
        val activity = open("https://127.0.0.1/promo?value=SPRING")

        val pending = DeepLinkHandler.getInstance().pendingDeepLink as PromoCodeDeepLink
        assertEquals("SPRING", pending.promoCode)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(context.packageManager.getLaunchIntentForPackage(context.packageName)!!.component, started.component)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownLinkOpensTheAppWithNothingPending() {
        val activity = open("https://127.0.0.1/unknown")

        assertNull(DeepLinkHandler.getInstance().pendingDeepLink)
        assertTrue(activity.isFinishing)
    }
}
