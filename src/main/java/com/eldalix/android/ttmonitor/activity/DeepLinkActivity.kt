package com.eldalix.android.ttmonitor.activity

import android.os.Bundle
import com.eldalix.ttm.backend.common.deeplinks.DeepLinkHandler

/**
 * Receives the app's links (hotel pairing, promo code, gift, promotion). The link is kept pending
 * in [DeepLinkHandler]; the app's screens handle it once they can (`handlePendingDeepLink`). When
 * the app is not running yet, its start screen is opened.
 */
class DeepLinkActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (DeepLinkHandler.getInstance().handleDeepLink(intent?.dataString) == null) {
            onDeepLinkFailed()
        } else {
            openApp()
        }
    }

    /** A link the app does not know: the app opens as it would without it. */
    fun onDeepLinkFailed() {
        openApp()
    }

    private fun openApp() {
        if (isTaskRoot) {
            packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        }
        finish()
    }
}
