/*
 * Once a Lottie composition has loaded, binds the given property to a fixed value through a value
 * callback. The nullable property and value are passed through unchanged.
 */
package com.eldalix.android.ttmonitor.extensions

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback

class LottieLayerPropertyListener(val lottieAnimationView: LottieAnimationView, val property: Int?, val updateValue: Int?) : LottieOnCompositionLoadedListener {

    override fun onCompositionLoaded(composition: LottieComposition?) {
        // Applies the value to every layer of the composition.
        lottieAnimationView.addValueCallback(KeyPath("**"), property, LottieValueCallback(updateValue))
    }
}
