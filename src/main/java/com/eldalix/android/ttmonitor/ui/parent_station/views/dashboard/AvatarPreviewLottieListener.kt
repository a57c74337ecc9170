/*
 * Receives a loaded Lottie composition and sets it on the avatar preview's Lottie view so that
 * animation is shown.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieListener

class AvatarPreviewLottieListener(val avatarPreview: PSAvatarPreview) : LottieListener<LottieComposition> {
    override fun onResult(result: LottieComposition) {
        avatarPreview.binding.lottie.setComposition(result)
    }
}
