/*
 * Maps the interstitials shown before and after monitoring to their ad unit ids from string
 * resources.
 */
package com.eldalix.android.ttmonitor.core.ads

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R

/**
 * Sealed, so a when over these placements needs no else branch.
 */
sealed class AdInterstitial(val unitId: String) {
    object AfterMonitoring :
        AdInterstitial(MyApp.appContext.getString(R.string.adInterstitialAfterMonitoringId))

    object BeforeMonitoring :
        AdInterstitial(MyApp.appContext.getString(R.string.adInterstitialBeforeMonitoringId))
}
