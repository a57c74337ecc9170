/*
 * Shows Google Mobile Ads banners and interstitials after running the User Messaging Platform
 * consent check. requestConsent refreshes consent and, once ads may be requested, calls
 * initializeAds, which configures the SDK a single time. Interstitials go through a shared
 * InterstitialAdCache. preloadInterstitialAd puts a placeholder entry in the cache while a load
 * runs, and its load callbacks later replace or drop that entry. showInterstitialAd either shows a
 * ready ad at once or polls the cache before reporting through the BoolCallback. Banners are sized
 * by the two public banner methods and built in loadBanner, which swaps in a local premium image
 * when loading fails.
 */
package com.eldalix.android.ttmonitor.core.ads

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback
import com.eldalix.ttm.backend.monitors.MonitorsAppState
import com.eldalix.ttm.backend.monitors.tasks.stations.StationStateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AdMobManager : IAdMobManager {

    /**
     * Set on the first initializeAds call, so MobileAds is configured and initialized at most once
     * per process; nothing resets it.
     */
    private var initialized = false
    /**
     * Shared by preload and show: the entry for each AdInterstitial tells whether a load is
     * running, an ad is ready, or neither.
     */
    private val interstitialAdCache = InterstitialAdCache()

    /**
     * Passed to the SDK request configuration in initializeAds, so these devices get test ads.
     */
    private val testDeviceIds: List<String> = listOf(
        "E60B6AC0F9405EEE6BF2406E7DC28D8F", "ABA485E954CFEB653659ED1AFBEBD0E7", "BC80FE88B1781D375E5AE8979C18EAE2", "FAB95CF8F39E4564BB780AE4FD5462F4"
    )

    /**
     * Builds an AdView of the given size into the container and starts loading it. The container's
     * height is fixed to the ad's pixel height first, so the layout reserves the slot before
     * anything arrives.
     */
    private fun loadBanner(
        ad: AdBanner,
        activity: Activity,
        size: AdSize,
        adContainerView: FrameLayout, @ColorInt backgroundColor: Int
    ) {
        adContainerView.layoutParams.height = size.getHeightInPixels(activity)
        val adView = AdView(MyApp.getAppContext()).apply {
            adSize = size
            tag = "adView"
            adUnitId = ad.unitId
        }
        adContainerView.addView(adView)
        adContainerView.setBackgroundColor(backgroundColor)

        val premiumAd = ImageView(MyApp.getAppContext())
        premiumAd.scaleType = ImageView.ScaleType.FIT_CENTER
        premiumAd.setImageResource(R.drawable.premium_ad_banner_vector)
        premiumAd.setOnClickListener(ActionClickListener(0, activity))

        // The listener can fire again on later banner refreshes: a success after a failure takes
        // the fallback image out and restores the caller's background.
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // show premium alternative ad
                adContainerView.setBackgroundColor(Color.rgb(0xFE, 0xF0, 0xF0))
                adContainerView.addView(premiumAd)
            }

            override fun onAdLoaded() {
                // remove premium alternative ad
                adContainerView.removeView(premiumAd)
                adContainerView.setBackgroundColor(backgroundColor)
            }
        }

        val extras = Bundle()

        // The request carries a new Bundle registered as network extras for the AdMob adapter;
        // nothing is put into it here.
        adView.loadAd(AdRequest.Builder().apply { addNetworkExtrasBundle(AdMobAdapter::class.java, extras) }.build())

    }

    override fun isMonitoringActive(): Boolean {
        // Delegates to the shared StationStateManager instance; this object keeps no monitoring
        // state of its own.
        return StationStateManager.getInstance().isMonitoring()
    }

    override fun initializeAds() {
        if (initialized) return
        initialized = true

        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build()
        )
        MobileAds.initialize(MyApp.getAppContext(), InterstitialLoadListener())
    }

    override fun showInterstitialAd(
        ad: AdInterstitial,
        activity: Activity,
        onFinished: BoolCallback
    ) {
        // Three cases by cache entry: a loaded ad is shown at once; a placeholder (load running)
        // is waited on; no entry starts a load first and then waits the same way.
        val cachedAd = interstitialAdCache.getCachedAd(ad)
        if (cachedAd?.ad != null) {
            // The entry is removed before showing, so a later call does not get this same ad and
            // the next preload starts a fresh load.
            interstitialAdCache.adsByRequest.remove(ad)
            val adInstance = cachedAd.ad
            if (adInstance == null) {
                onFinished.onResult(false)
            } else {
                // onFinished gets true only after the user dismisses the ad and false if it cannot
                // be shown; the shown event reports nothing.
                adInstance.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() {}

                    override fun onAdFailedToShowFullScreenContent(error: AdError) {
                        onFinished.onResult(false)
                    }

                    override fun onAdDismissedFullScreenContent() {
                        onFinished.onResult(true)
                    }
                })
                adInstance.show(activity)
            }
            return
        }

        // A placeholder entry already means a load is running, so only a missing entry starts one.
        if (cachedAd == null) {
            preloadInterstitialAd(ad)
        }
        GlobalScope.launch(Dispatchers.Default) {
            launch {

                // wait for the interstitial ad to be loaded, for at most 6 seconds
                var tries = 0
                delay(1000)
                // Worked timing: after the first 1 s delay, the loop waits while the entry is
                // still a placeholder and ++tries stays below 6. Tries 1 to 5 add five more
                // delays, 6 s in total. It also stops as soon as the ad loads or the entry
                // disappears, since a missing entry makes the comparison with true fail.
                while (interstitialAdCache.getCachedAd(ad)
                        ?.run { this.ad == null && ++tries < 6 } == true
                ) {
                    delay(1000)
                }

                // The cache is read again on the main thread because the entry may have changed
                // after the loop ended; the ad is shown and onFinished is called there.
                launch(Dispatchers.Main) {
                    val cachedAdAfterWait = interstitialAdCache.getCachedAd(ad)
                    // Reaching this with no ready ad means the load failed and removed its entry,
                    // or the 6 s ran out.
                    if (cachedAdAfterWait == null || cachedAdAfterWait.ad == null) {
                        onFinished.onResult(false)
                        return@launch
                    }

                    interstitialAdCache.adsByRequest.remove(ad)
                    val adInstance = cachedAdAfterWait.ad
                    if (adInstance == null) {
                        onFinished.onResult(false)
                    } else {
                        adInstance.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdShowedFullScreenContent() {}

                            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                                onFinished.onResult(false)
                            }

                            override fun onAdDismissedFullScreenContent() {
                                onFinished.onResult(true)
                            }
                        })
                        adInstance.show(activity)
                    }
                }
            }
        }
    }

    fun preload(ad: AdInterstitial) = preloadInterstitialAd(ad)

    override fun preloadInterstitialAd(ad: AdInterstitial) {
        // already loaded or still loading
        if (interstitialAdCache.getCachedAd(ad) != null) return
        // The placeholder goes in before InterstitialAd.load, so a second call made during the
        // load returns at the check above instead of starting another request.
        interstitialAdCache.adsByRequest[ad] = InterstitialAdCache.MyInterstitialAd(null)

        InterstitialAd.load(MyApp.getAppContext(), ad.unitId, AdRequest.Builder().apply { addNetworkExtrasBundle(AdMobAdapter::class.java, Bundle()) }.build(),
            object : InterstitialAdLoadCallback() {
                // Removing the placeholder on failure lets the next preload or show retry, and
                // ends any waiting loop in showInterstitialAd early.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAdCache.adsByRequest.remove(ad)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // Replacing the placeholder with the loaded ad is what the waiting loop in
                    // showInterstitialAd looks for.
                    interstitialAdCache.adsByRequest[ad] =
                        InterstitialAdCache.MyInterstitialAd(interstitialAd)
                }
            })
    }

    override fun showAdaptiveBanner(
        ad: AdBanner,
        activity: FragmentActivity,
        adContainerView: FrameLayout, @ColorInt backgroundColor: Int
    ) {
        // Determine the screen width (less decorations) to use for the ad width.
        // If the ad hasn't been laid out, default to the full screen width.
        val displayMetrics = DisplayMetrics().also { activity.windowManager.defaultDisplay.getMetrics(it) }
        // measuredWidth is 0 until the container has been measured, so the full display width is
        // used then.
        val adWidthPixels: Int = adContainerView.measuredWidth.takeIf { it > 0 }
            ?: displayMetrics.widthPixels
        // The adaptive size API takes dp, so pixels are divided by density: a 1080 px width at
        // density 2.75 gives 392.7, truncated to 392.
        val adWidth = (adWidthPixels / displayMetrics.density).toInt()
        val size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
        loadBanner(ad, activity, size, adContainerView, backgroundColor)
    }

    override fun showSmartBanner(
        ad: AdBanner.Monitoring,
        activity: FragmentActivity,
        adContainerView: FrameLayout, @ColorInt backgroundColor: Int
    ) {
        // A fixed SDK size, not one computed from the container width as in showAdaptiveBanner.
        val size = AdSize.SMART_BANNER
        loadBanner(ad, activity, size, adContainerView, backgroundColor)
    }

    /** The ads consent form again, from the help (where the consent can be changed). */
    fun showPrivacyPolicyForm(activity: FragmentActivity) = requestConsent(activity, true)

    /**
     * Refreshes consent information on every call. showForm true, as from showPrivacyPolicyForm,
     * allows the form to appear; false only checks whether ads may start.
     */
    override fun requestConsent(activity: FragmentActivity, showForm: Boolean) {
        val debugSettings = ConsentDebugSettings.Builder(activity)
            .build()
        // Requests are not tagged as under the age of consent, and the debug settings set no test
        // geography or devices.
        val params: ConsentRequestParameters = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .setConsentDebugSettings(debugSettings)
            .build()

        val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(activity)
        // The update runs asynchronously. Both failure callbacks are empty, so a failed update or
        // form load neither shows the form nor initializes ads from this call.
        consentInformation.requestConsentInfoUpdate(activity, params, {
            // The form is shown only when asked for and consent is required; ads start once they
            // may be requested.
            if (showForm && consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                UserMessagingPlatform.loadConsentForm(activity, { consentForm ->
                    consentForm.show(activity, ConsentDismissListener(activity, consentInformation))
                }, { })
            }
            // Checked even when the form is being shown, using the status known now; initializeAds
            // ignores repeat calls, so repeated consent checks configure the SDK only once.
            if (consentInformation.canRequestAds()) {
                initializeAds()
            }
        }, { })
    }

}
