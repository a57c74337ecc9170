package com.eldalix.android.ttmonitor.ui.settings.avatar.customization

import com.airbnb.lottie.LottieComposition

/**
 * A process-wide singleton, so the compositions are kept until the process ends or they are
 * reassigned. Each starts as null.
 */
object CustomizationPreviewsCache {

    var firstPreview: LottieComposition? = null
    var secondPreview: LottieComposition? = null
    var thirdPreview: LottieComposition? = null
    var fourthPreview: LottieComposition? = null
    var fifthPreview: LottieComposition? = null
    var sixthPreview: LottieComposition? = null
    var seventhPreview: LottieComposition? = null
}
