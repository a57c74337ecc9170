package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

/** The station avatar's animation in the parent station's previews (a looping Lottie view). */
class LottieBabyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LottieAnimationView(context, attrs) {
    init {
        repeatCount = com.airbnb.lottie.LottieDrawable.INFINITE
    }
}
