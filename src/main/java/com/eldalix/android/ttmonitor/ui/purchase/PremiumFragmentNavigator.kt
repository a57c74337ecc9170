package com.eldalix.android.ttmonitor.ui.purchase

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R

/**
 * Opens the premium offer (the feature checklist screen of nav_graph_main).
 */
object PremiumFragmentNavigator {

    @JvmStatic
    fun open(fragment: Fragment, bannerType: FreemiumBannerType?) {
        val arguments = Bundle().apply { putString("premiumBanner", bannerType?.bannerName ?: "main") }
        fragment.findNavController().navigate(R.id.action_global_featureChecklistPremiumFragment, arguments)
    }

    /** Opens the premium offer for a feature the free plan lacks (the arguments are the offer's). */
    @JvmStatic
    fun navigateToPremium(fragment: Fragment, bannerType: FreemiumBannerType?, arguments: Bundle?) {
        open(fragment, bannerType)
    }

    @JvmStatic
    fun showPremium(fragment: Fragment, bannerType: FreemiumBannerType?, arguments: Bundle?) = open(fragment, bannerType)

    @JvmStatic
    fun showPremiumScreen(fragment: Fragment, bannerType: FreemiumBannerType?, arguments: Bundle?) = open(fragment, bannerType)

    @JvmStatic
    fun show(fragment: Fragment, bannerType: FreemiumBannerType?, arguments: Bundle?) = open(fragment, bannerType)

    /** From an activity holding the main navigation host (the ad banner's premium fallback). */
    @JvmStatic
    fun openPremium(activity: Activity) {
        val arguments = Bundle().apply { putString("premiumBanner", "main") }
        Navigation.findNavController(activity, R.id.nav_host_fragment)
            .navigate(R.id.action_global_featureChecklistPremiumFragment, arguments)
    }

    /** The premium offer for a feature the free account lacks; onShown runs once it is opened. */
    @JvmStatic
    fun openPremium(fragment: Fragment, bannerType: FreemiumBannerType?, onShown: (() -> Unit)?) {
        open(fragment, bannerType)
        onShown?.invoke()
    }

    /**
     * Opens the premium offer from the given fragment, then runs onShown (callers close the
     * screen that asked for it).
     */
    @JvmStatic
    fun showPremiumDialog(fragment: Fragment, bannerType: FreemiumBannerType?, onShown: () -> Unit) {
        open(fragment, bannerType)
        onShown()
    }

    /** The premium offer for a feature of the parent station's screens. */
    @JvmStatic
    fun openPremium(fragment: Fragment, bannerType: FreemiumBannerType?) = open(fragment, bannerType)
}
