/*
 * Runs when a Lottie composition finishes loading on one of two notification screens, picked by
 * id: 0 for the disabled screen and anything else for the permission screen. Both branches make
 * the same height check on that screen's animationView, and a mismatched fragment type throws
 * ClassCastException.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.view.View
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils

// Hides the animation when the layout leaves too little room for it
class SmallViewHidingListener(
    private val fragment: BaseFragment,
    private val id: Int
) : LottieOnCompositionLoadedListener {

    override fun onCompositionLoaded(composition: LottieComposition) {
        when (id) {
            0 -> {
                val disabledFragment = fragment as NotificationsDisabledFragment
                // hasView is checked first, so the binding is read only while the fragment has a
                // view.
                if (disabledFragment.hasView()) {
                    with(disabledFragment.binding.animationView) {
                        // height is the view's laid-out pixel height. Below
                        // AndroidUtils.dpToPx(120f) the view is set to GONE, and nothing here
                        // makes it visible again.
                        if (height < AndroidUtils.dpToPx(120f)) {
                            visibility = View.GONE
                        }
                    }
                }
            }
            else -> {
                val permissionFragment = fragment as NotificationsPermissionFragment
                if (permissionFragment.hasView()) {
                    with(permissionFragment.binding.animationView) {
                        if (height < AndroidUtils.dpToPx(120f)) {
                            visibility = View.GONE
                        }
                    }
                }
            }
        }
    }
}
