/*
 * Keeps at most one interstitial per AdInterstitial key, with a null ad marking a load in
 * progress.
 */
package com.eldalix.android.ttmonitor.core.ads

import com.google.android.gms.ads.interstitial.InterstitialAd
import java.util.concurrent.ConcurrentHashMap

class InterstitialAdCache {
    class MyInterstitialAd(val ad: InterstitialAd?)
    val adsByRequest = ConcurrentHashMap<AdInterstitial, MyInterstitialAd>()

    fun getCachedAd(ad: AdInterstitial) = adsByRequest[ad]
}
