/*
 * Declares the ad operations AdMobManager implements: consent, one-time SDK initialization,
 * interstitial preloading and showing with a BoolCallback result, and banners placed into a
 * caller-supplied FrameLayout with a background color.
 */
package com.eldalix.android.ttmonitor.core.ads

import android.app.Activity
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback

interface IAdMobManager {
    fun isMonitoringActive(): Boolean

    fun initializeAds()

    fun showInterstitialAd(ad: AdInterstitial, activity: Activity, onFinished: BoolCallback)

    fun preloadInterstitialAd(ad: AdInterstitial)

    fun showAdaptiveBanner(ad: AdBanner, activity: FragmentActivity, adContainerView: FrameLayout, @ColorInt backgroundColor: Int)

    fun showSmartBanner(ad: AdBanner.Monitoring, activity: FragmentActivity, adContainerView: FrameLayout, @ColorInt backgroundColor: Int)

    fun requestConsent(activity: FragmentActivity, showForm: Boolean)

}
