package com.eldalix.android.ttmonitor.extensions

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback

/**
 * The nullable property and value are passed through unchanged once the composition has loaded.
 */
class LottieLayerPropertyListener(val lottieAnimationView: LottieAnimationView, val property: Int?, val updateValue: Int?) : LottieOnCompositionLoadedListener {

    override fun a() {
        // Applies the value to every layer of the composition.
        lottieAnimationView.I.a(KeyPath("**"), property, LottieValueCallback(updateValue))
    }
}
